package com.freshchat.consumer.sdk.util;

import java.util.Collection;

/**
 * Stand-in for the chat SDK's list helpers: null-safe emptiness checks.
 */
public final class ListUtils {

  private ListUtils() {
  }

  public static boolean isEmpty(final Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  public static boolean isNotEmpty(final Collection<?> collection) {
    return !isEmpty(collection);
  }
}
