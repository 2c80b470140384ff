/*
 * Records the latest result of each quick reply callback so a test can open the sheets from this
 * screen and then read what they delivered. Every callback only overwrites fields, so after
 * several callbacks the fields hold the newest values, and messageId is shared by all three
 * selection callbacks.
 */
package com.freshchat.consumer.sdk.ui;

import androidx.fragment.app.FragmentActivity;

import com.freshchat.consumer.sdk.adapter.QuickReplyDropDownAdapter;
import com.freshchat.consumer.sdk.beans.fragment.MessageFragment;
import com.freshchat.consumer.sdk.beans.fragment.MultiSelectCheckedButtonFragment;

import java.util.List;

/** A chat screen that opens the quick reply sheets and records what they hand back. */
public class QuickReplyHostActivity extends FragmentActivity implements
    QuickReplyDropDownAdapter.OnItemSelectedListener,
    QuickReplyDropDownAdapter.OnMultipleItemSelectedListener,
    QuickReplyDropDownAdapter.OnMultipleButtonsSelectedListener,
    QuickReplyBottomSheet.OnMultiSelectDismissListener {

  MessageFragment chosen;
  /**
   * The wildcard type lets this field hold either the message list or the checked button list.
   */
  List<? extends MessageFragment> sent;
  long messageId;
  boolean selectionFinished;

  @Override
  public void onItemSelected(MessageFragment fragment, long messageId) {
    chosen = fragment;
    this.messageId = messageId;
  }

  @Override
  public void onMultipleItemsSelected(List<MessageFragment> fragments, long messageId) {
    sent = fragments;
    this.messageId = messageId;
  }

  @Override
  public void onMultipleButtonsSelected(List<MultiSelectCheckedButtonFragment> buttons, long messageId) {
    sent = buttons;
    this.messageId = messageId;
  }

  @Override
  public void onSelectionFinished() {
    selectionFinished = true;
  }
}
