package com.freshchat.consumer.sdk.viewmodel;

import android.content.Context;

import com.freshchat.consumer.sdk.beans.fragment.QuickReplyButtonFragment;

/**
 * Stand-in for the chat SDK's quick reply button view model: gives the label a bound button shows.
 */
public class QuickReplyButtonViewModel {

  private String label;

  public QuickReplyButtonViewModel(final Context context) {
  }

  public void bind(final QuickReplyButtonFragment fragment) {
    label = fragment.getLabel();
  }

  public String getLabel() {
    return label;
  }
}
