package com.freshchat.consumer.sdk.beans.fragment;

/**
 * Stand-in for the chat SDK's quick reply button: one option with its label and selected flag.
 */
public class QuickReplyButtonFragment extends MessageFragment {

  private String label;
  private boolean selected;

  public QuickReplyButtonFragment(final String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(final boolean selected) {
    this.selected = selected;
  }
}
