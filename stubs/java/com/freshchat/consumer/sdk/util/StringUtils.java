package com.freshchat.consumer.sdk.util;

/**
 * Stand-in for the chat SDK's string helpers: null-safe emptiness checks.
 */
public final class StringUtils {

  private StringUtils() {
  }

  public static boolean isEmpty(final CharSequence text) {
    return text == null || text.length() == 0;
  }

  public static boolean isNotEmpty(final CharSequence text) {
    return !isEmpty(text);
  }
}
