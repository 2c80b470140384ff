/*
 * Draws a pinned copy of the current section header over the top of a RecyclerView. A
 * StickyHeaderAdapter supplies the header position for the top row, its layout and its binding. On
 * every draw pass it inflates and binds a fresh header, measures it to the list width and draws it
 * at the top. When the next section's header reaches the pinned one, the pinned header shifts up
 * by the overlap so it appears pushed away. measureAndLayout sets headerHeight before
 * findHeaderViewUnder reads it, so the measuring must come first.
 */
package com.freshchat.consumer.sdk.ui;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

  private final StickyHeaderAdapter headerAdapter;
  /**
   * The height of the most recently measured header, refreshed on each draw pass before it is
   * read.
   */
  private int headerHeight;

  public StickyHeaderDecoration(final StickyHeaderAdapter headerAdapter) {
    this.headerAdapter = headerAdapter;
  }

  /**
   * Inflates a new header view on every call, and so on every frame drawn. It uses the parent's
   * context but does not attach the view to the parent.
   */
  private View createHeaderView(final int adapterPosition, final RecyclerView parent) {
    final int layoutResource = headerAdapter.getHeaderLayout(adapterPosition);
    final View headerView = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
    headerAdapter.bindHeaderData(headerView, adapterPosition);
    return headerView;
  }

  @Override
  public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    super.onDrawOver(canvas, parent, state);
    // Nothing is drawn for an empty list or for a top row that has no adapter position yet.
    View topChildView = parent.getChildAt(0);
    if (topChildView == null) {
      return;
    }
    int topChildAdapterPosition = parent.getChildAdapterPosition(topChildView);
    if (topChildAdapterPosition == RecyclerView.NO_POSITION) {
      return;
    }
    int topHeaderAdapterPosition = headerAdapter.getHeaderPositionForItem(topChildAdapterPosition);
    View topHeaderView = createHeaderView(topHeaderAdapterPosition, parent);
    measureAndLayout(parent, topHeaderView);
    View viewBelowHeaderView = findHeaderViewUnder(parent, topHeaderView.getBottom(), topHeaderAdapterPosition);
    // The next header pushes the pinned one up as it scrolls into place
    if (viewBelowHeaderView != null && headerAdapter.isHeader(parent.getChildAdapterPosition(viewBelowHeaderView))) {
      drawPinnedHeader(canvas, topHeaderView, viewBelowHeaderView);
    } else {
      drawHeader(canvas, topHeaderView);
    }
  }

  private void drawHeader(Canvas canvas, View topHeaderView) {
    canvas.save();
    canvas.translate(0, 0);
    topHeaderView.draw(canvas);
    canvas.restore();
  }

  private void drawPinnedHeader(Canvas canvas, View topHeaderView, View nextHeaderView) {
    canvas.save();
    // Offsets the header so its bottom meets the next header's top. For example, with the next
    // header's top at 30 and a header height of 50, the pinned header is drawn at -20.
    canvas.translate(0, nextHeaderView.getTop() - topHeaderView.getHeight());
    topHeaderView.draw(canvas);
    canvas.restore();
  }

  /**
   * Returns the first child whose vertical span covers y, the bottom edge of the pinned header. A
   * header row that starts below the top counts as headerHeight tall; for example, a 40 pixel row
   * with headerHeight 50 reaches 10 pixels lower.
   */
  private View findHeaderViewUnder(RecyclerView parent, int y, int topHeaderAdapterPosition) {
    View result = null;
    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      int hiddenAreaHeight = 0;
      if (topHeaderAdapterPosition != i && headerAdapter.isHeader(parent.getChildAdapterPosition(child))) {
        hiddenAreaHeight = headerHeight - child.getHeight();
      }
      int childBottom = child.getTop() > 0 ? child.getBottom() + hiddenAreaHeight : child.getBottom();
      if (childBottom > y && child.getTop() <= y) {
        result = child;
        break;
      }
    }
    return result;
  }

  private void measureAndLayout(ViewGroup parent, View topHeaderView) {
    // The width is fixed to the list and the height is left unbounded. Both are reduced by padding
    // and shaped by the header's layout params, so the header takes its natural height.
    int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
    int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
    int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), topHeaderView.getLayoutParams().width);
    int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), topHeaderView.getLayoutParams().height);
    topHeaderView.measure(childWidth, childHeight);
    // Lays the header out at the origin and stores its measured height in headerHeight in the same
    // step.
    topHeaderView.layout(0, 0, topHeaderView.getMeasuredWidth(), headerHeight = topHeaderView.getMeasuredHeight());
  }
}
