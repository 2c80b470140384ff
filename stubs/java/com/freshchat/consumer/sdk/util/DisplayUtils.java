package com.freshchat.consumer.sdk.util;

import android.content.Context;

/**
 * Stand-in for the chat SDK's display helpers: the screen height in pixels.
 */
public final class DisplayUtils {

  private DisplayUtils() {
  }

  public static int getScreenHeight(final Context context) {
    return context.getResources().getDisplayMetrics().heightPixels;
  }
}
