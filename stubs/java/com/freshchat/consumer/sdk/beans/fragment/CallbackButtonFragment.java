package com.freshchat.consumer.sdk.beans.fragment;

/**
 * Stand-in for the chat SDK's callback button: a labelled button inside a checked button.
 */
public class CallbackButtonFragment extends MessageFragment {

  private String label;

  public CallbackButtonFragment(final String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
