/*
 * Checks that the sticky header decoration binds the right section header, and draws it at the
 * right height, as a twenty row list scrolls. OffsetCanvas replaces real drawing with a running
 * vertical offset. When the header's background is drawn, it writes that offset into the adapter,
 * so the adapter records both which header was bound and where it landed. Each test scrolls, draws
 * once and reads those two fields.
 */
package com.freshchat.consumer.sdk.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayDeque;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickyHeaderDecorationTest {

  private static final int ROW = 100;
  private static final int HEADER = 60;

  /** Keeps the vertical offset that save/translate/restore give the drawing. */
  public static class OffsetCanvas extends Canvas {
    final ArrayDeque<Float> saved = new ArrayDeque<>();
    public float y;

    @Override
    public int save() {
      saved.push(y);
      // The returned count is the stack size after the push, so restoreToCount with it pops back
      // to the offset saved at that call. For example, save returns 1, translate by 50, then
      // restoreToCount(1) pops once and y is 0 again.
      return saved.size();
    }

    @Override
    public void restore() {
      restoreToCount(saved.size());
    }

    @Override
    public void restoreToCount(int count) {
      while (saved.size() >= count) {
        y = saved.pop();
      }
    }

    @Override
    public void translate(float dx, float dy) {
      y += dy;
    }
  }

  /** Twenty rows in sections of five; the first row of each section is its header. */
  static class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter {
    int boundHeader = -1;
    /**
     * The values -1 and NaN make the assertions fail if the decoration never binds or draws a
     * header.
     */
    float headerDrawnAt = Float.NaN;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View row = new View(parent.getContext());
      row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
      return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
      return 20;
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
      // Rounds down to a multiple of five, so item 7 maps to header 5.
      return itemPosition - itemPosition % 5;
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
      return android.R.layout.simple_list_item_1;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
      boundHeader = headerPosition;
      header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEADER));
      header.setBackground(new ColorDrawable() {
        @Override
        public void draw(Canvas canvas) {
          headerDrawnAt = ((OffsetCanvas) canvas).y;
        }
      });
    }

    @Override
    public boolean isHeader(int itemPosition) {
      return itemPosition % 5 == 0;
    }
  }

  private RecyclerView list;
  private SectionAdapter adapter;

  @Before
  public void setUp() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    list = new RecyclerView(activity);
    list.setLayoutManager(new LinearLayoutManager(activity));
    adapter = new SectionAdapter();
    list.setAdapter(adapter);
    list.addItemDecoration(new StickyHeaderDecoration(adapter));
    layout();
  }

  private void layout() {
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 800);
  }

  private void scrollAndDraw(int dy) {
    list.scrollBy(0, dy);
    // A fresh canvas starts each draw with an offset of 0.
    list.draw(new OffsetCanvas());
  }

  @Test
  public void drawsTheCurrentSectionsHeaderAtTheTop() {
    // Scrolling 620 puts item 6 at the top, in section 5. The next header, item 10, starts 380
    // down (1000 minus 620), well below the 60 high header, so the header stays at 0.
    scrollAndDraw(6 * ROW + 20);
    assertEquals(5, adapter.boundHeader);
    assertEquals(0f, adapter.headerDrawnAt, 0f);
  }

  @Test
  public void theNextHeaderPushesThePinnedOneUp() {
    // Scrolling 450 leaves item 4 at the top with its last 50 pixels showing. Header 5 therefore
    // starts at 50 and pushes the 60 high pinned header up to 50 minus 60, which is -10.
    scrollAndDraw(4 * ROW + 50);
    assertEquals(0, adapter.boundHeader);
    assertEquals(50 - HEADER, adapter.headerDrawnAt, 0f);
  }
}
