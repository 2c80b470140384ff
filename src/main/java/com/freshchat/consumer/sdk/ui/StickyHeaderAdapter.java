package com.freshchat.consumer.sdk.ui;

import android.view.View;

/**
 * The list adapter's side of StickyHeaderDecoration: which items are section headers, which header
 * an item falls under, and how a header is inflated and bound.
 */
public interface StickyHeaderAdapter {

  int getHeaderPositionForItem(int itemPosition);

  int getHeaderLayout(int headerPosition);

  void bindHeaderData(View header, int headerPosition);

  boolean isHeader(int itemPosition);
}
