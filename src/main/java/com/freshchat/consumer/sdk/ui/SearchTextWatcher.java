/*
 * Only afterTextChanged acts, and the other two callbacks do nothing; it reads the sheet's clear
 * button and listener fields directly on each edit.
 */
package com.freshchat.consumer.sdk.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.freshchat.consumer.sdk.common.ViewUtils;
import com.freshchat.consumer.sdk.util.StringUtils;

/**
 * Hands each change of the search text to the sheet's searchListener, and shows the clear button
 * while there is text.
 */
public class SearchTextWatcher implements TextWatcher {

  private final SearchBottomSheet sheet;

  public SearchTextWatcher(final SearchBottomSheet sheet) {
    this.sheet = sheet;
  }

  @Override
  public void beforeTextChanged(final CharSequence text, final int start, final int count, final int after) {
  }

  @Override
  public void onTextChanged(final CharSequence text, final int start, final int before, final int count) {
  }

  @Override
  public void afterTextChanged(final Editable text) {
    // toString copies the text, so the listener gets a string that later edits leave unchanged.
    final String query = text.toString();
    if (StringUtils.isEmpty(query)) {
      ViewUtils.hide(sheet.clearSearchButton);
    } else {
      ViewUtils.show(sheet.clearSearchButton);
    }
    // The listener is read again on every edit, so one set or cleared later takes effect at the
    // next change; without one, the query is dropped.
    if (sheet.searchListener != null) {
      sheet.searchListener.onQuery(query);
    }
  }
}
