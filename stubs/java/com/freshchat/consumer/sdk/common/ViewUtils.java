package com.freshchat.consumer.sdk.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Stand-in for the chat SDK's view helpers: visibility changes and hiding the soft keyboard.
 */
public final class ViewUtils {

  private ViewUtils() {
  }

  public static void show(final View view) {
    setVisibility(view, View.VISIBLE);
  }

  public static void hide(final View view) {
    setVisibility(view, View.GONE);
  }

  public static void makeInvisible(final View view) {
    setVisibility(view, View.INVISIBLE);
  }

  public static boolean isVisible(final View view) {
    return view != null && view.getVisibility() == View.VISIBLE;
  }

  private static void setVisibility(final View view, final int visibility) {
    if (view != null) {
      view.setVisibility(visibility);
    }
  }

  public static void hideKeyboard(final Context context, final View view) {
    if (context == null || view == null) {
      return;
    }
    final InputMethodManager inputMethodManager =
        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (inputMethodManager != null) {
      inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }
}
