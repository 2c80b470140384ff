package com.freshchat.consumer.sdk.common;

import com.freshchat.consumer.sdk.beans.fragment.MessageFragment;
import com.freshchat.consumer.sdk.beans.fragment.MultiSelectCheckedButtonFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chat SDK's quick reply selection manager: the shared checked buttons of the open
 * multi-select button message and the ones selected so far, kept across sheet openings.
 */
public class QuickReplySelectionManager {

  private static final QuickReplySelectionManager INSTANCE = new QuickReplySelectionManager();

  private final List<MessageFragment> fragments = new ArrayList<>();
  private final List<MultiSelectCheckedButtonFragment> selectedButtons = new ArrayList<>();

  public static QuickReplySelectionManager getInstance() {
    return INSTANCE;
  }

  /** Set by the message that opens a multi-select button sheet. */
  public void setFragments(final List<? extends MessageFragment> messageFragments) {
    fragments.clear();
    fragments.addAll(messageFragments);
  }

  public List<MessageFragment> getFragments() {
    return fragments;
  }

  public List<MultiSelectCheckedButtonFragment> getSelectedButtons() {
    return selectedButtons;
  }

  public void addSelectedButton(final MultiSelectCheckedButtonFragment button) {
    if (!selectedButtons.contains(button)) {
      selectedButtons.add(button);
    }
  }

  public void clearSelection() {
    selectedButtons.clear();
  }
}
