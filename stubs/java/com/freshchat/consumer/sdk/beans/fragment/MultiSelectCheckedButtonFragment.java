package com.freshchat.consumer.sdk.beans.fragment;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chat SDK's checked button: one option of a multi-select button message, with its
 * fragments grouped by section (the BUTTON_CALLBACK section holds the labelled buttons) and its
 * selected flag.
 */
public class MultiSelectCheckedButtonFragment extends MessageFragment {

  private Map<SectionKey, List<MessageFragment>> sections;
  private boolean selected;

  public MultiSelectCheckedButtonFragment(final Map<SectionKey, List<MessageFragment>> sections) {
    this.sections = new EnumMap<>(sections);
  }

  public List<MessageFragment> getFragmentsForSection(final SectionKey key) {
    final List<MessageFragment> fragments = sections.get(key);
    return fragments == null ? Collections.<MessageFragment>emptyList() : fragments;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(final boolean selected) {
    this.selected = selected;
  }
}
