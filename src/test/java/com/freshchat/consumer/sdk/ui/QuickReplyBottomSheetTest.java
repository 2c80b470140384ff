/*
 * Shows the quick-reply bottom sheet in a host activity and drives it as a user would: tapping
 * rows, typing a search and pressing its buttons. The tests then check the sheet's views and what
 * reached the host. Each test starts with the selection manager singleton emptied, since it keeps
 * fragments and selections between sheets. open builds the sheet for message id 7, idles the main
 * looper so the dialog is created, and lays the list out at 480 by 4000. Each interaction helper
 * idles again, so posted updates land before the next assertion.
 */
package com.freshchat.consumer.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.freshchat.consumer.sdk.R;
import com.freshchat.consumer.sdk.beans.QuickReplyOptions.DropdownType;
import com.freshchat.consumer.sdk.beans.QuickReplyOptions.QuickReplyMessageType;
import com.freshchat.consumer.sdk.beans.fragment.CallbackButtonFragment;
import com.freshchat.consumer.sdk.beans.fragment.MessageFragment;
import com.freshchat.consumer.sdk.beans.fragment.MultiSelectCheckedButtonFragment;
import com.freshchat.consumer.sdk.beans.fragment.QuickReplyButtonFragment;
import com.freshchat.consumer.sdk.beans.fragment.SectionKey;
import com.freshchat.consumer.sdk.common.QuickReplySelectionManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickReplyBottomSheetTest {

  private QuickReplyHostActivity host;
  private QuickReplyBottomSheet sheet;

  @Before
  public void openHost() {
    // The manager is a singleton, so its fragments and selection are cleared before each test.
    QuickReplySelectionManager.getInstance().setFragments(Collections.<MessageFragment>emptyList());
    QuickReplySelectionManager.getInstance().clearSelection();
    host = Robolectric.buildActivity(QuickReplyHostActivity.class).setup().get();
  }

  /**
   * Builds the numbered options first, "Option 0" up to one less than numbered, then the given
   * labels in order; options(8, "Apple", "Pineapple") gives ten.
   */
  private static List<MessageFragment> options(int numbered, String... labels) {
    List<MessageFragment> options = new ArrayList<>();
    for (int i = 0; i < numbered; i++) {
      options.add(new QuickReplyButtonFragment("Option " + i));
    }
    for (String label : labels) {
      options.add(new QuickReplyButtonFragment(label));
    }
    return options;
  }

  private void open(List<MessageFragment> fragments, DropdownType dropdownType, QuickReplyMessageType type) {
    sheet = QuickReplyBottomSheet.newInstance(fragments, dropdownType, 7L, type);
    sheet.show(host.getSupportFragmentManager(), "quick_reply");
    // Idling runs the pending show transaction; before it, the sheet has no view for requireView
    // to return.
    idle();
    RecyclerView list = view(R.id.freshchat_bottomsheet_recyclerview);
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 4000);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private <T extends View> T view(int id) {
    // requireView throws if the sheet has no view yet, and an unknown id gives null.
    return sheet.requireView().findViewById(id);
  }

  private String text(int id) {
    return this.<TextView>view(id).getText().toString();
  }

  private int itemCount() {
    return this.<RecyclerView>view(R.id.freshchat_bottomsheet_recyclerview).getAdapter().getItemCount();
  }

  private void tapOption(int position) {
    // Needs a bound holder at that position, or the call fails with a NullPointerException.
    this.<RecyclerView>view(R.id.freshchat_bottomsheet_recyclerview)
        .findViewHolderForAdapterPosition(position).itemView.performClick();
    idle();
  }

  private void click(int id) {
    view(id).performClick();
    idle();
  }

  private void search(String query) {
    // The list is expected to filter as the text changes; idling lets any posted update land
    // first.
    this.<EditText>view(R.id.freshchat_bottomsheet_search_edittext).setText(query);
    idle();
  }

  @Test
  public void singleSelectDropdownSendsTheTappedOptionToTheHost() {
    open(options(0, "Small", "Medium", "Large"), DropdownType.SINGLE_SELECT, QuickReplyMessageType.DROPDOWN);

    // The dialog holds the material design_bottom_sheet container, so the sheet is shown as a
    // bottom sheet.
    assertNotNull(sheet.getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet));
    assertEquals("Select an option", text(R.id.freshchat_bottomsheet_title_textView));
    assertEquals(3, itemCount());

    tapOption(1);
    // Tapping the second row sends Medium to the host, with the message id 7 given at open.
    assertEquals("Medium", ((QuickReplyButtonFragment) host.chosen).getLabel());
    assertEquals(7L, host.messageId);
  }

  @Test
  public void searchBarShowsFromTenOptions() {
    // Nine options keep the search bar hidden and ten show it, so the threshold is ten.
    open(options(9), DropdownType.SINGLE_SELECT, QuickReplyMessageType.DROPDOWN);
    assertEquals(View.GONE, view(R.id.freshchat_bottomsheet_search_layout).getVisibility());
    sheet.dismiss();
    idle();

    open(options(10), DropdownType.SINGLE_SELECT, QuickReplyMessageType.DROPDOWN);
    assertEquals(View.VISIBLE, view(R.id.freshchat_bottomsheet_search_layout).getVisibility());
  }

  @Test
  public void searchFiltersByLabelIgnoringCaseAndShowsNoResults() {
    open(options(8, "Apple", "Pineapple"), DropdownType.SINGLE_SELECT, QuickReplyMessageType.DROPDOWN);

    // Matching ignores case and finds substrings, so APP matches Apple and Pineapple, and the
    // header hides while a filter is active.
    search("APP");
    assertEquals(2, itemCount());
    assertEquals(View.GONE, view(R.id.freshchat_bottomsheet_header).getVisibility());

    // With no match, the empty-result text replaces the list.
    search("kiwi");
    assertEquals(0, itemCount());
    assertEquals(View.VISIBLE, view(R.id.no_search_result_text_view).getVisibility());
    assertEquals(View.GONE, view(R.id.freshchat_bottomsheet_recyclerview).getVisibility());

    // Clearing restores all ten options, the header and the list.
    click(R.id.freschat_bottomsheet_clear_search_button);
    assertEquals(10, itemCount());
    assertEquals(View.VISIBLE, view(R.id.freshchat_bottomsheet_header).getVisibility());
    assertEquals(View.GONE, view(R.id.no_search_result_text_view).getVisibility());
    assertEquals(View.VISIBLE, view(R.id.freshchat_bottomsheet_recyclerview).getVisibility());
  }

  @Test
  public void multiSelectCounterFollowsTapsAndTheSelectAllToggle() {
    open(options(0, "Red", "Green", "Blue"), DropdownType.MULTI_SELECT, QuickReplyMessageType.DROPDOWN);
    // At zero selected, the toggle reads Select all and send is disabled.
    assertEquals("0 selected", text(R.id.freshchat_bottomsheet_counter));
    assertEquals("Select all", text(R.id.freshchat_bottomsheet_unselect_button));
    assertFalse(view(R.id.freshchat_bottomsheet_send_button).isEnabled());

    tapOption(0);
    assertEquals("1 selected", text(R.id.freshchat_bottomsheet_counter));
    assertEquals("Deselect all", text(R.id.freshchat_bottomsheet_unselect_button));

    // With one or more selected, the toggle deselects all. Pressed again at zero it selects all
    // three, and send then passes all three to the host.
    click(R.id.freshchat_bottomsheet_unselect_button);
    assertEquals("0 selected", text(R.id.freshchat_bottomsheet_counter));
    assertFalse(view(R.id.freshchat_bottomsheet_send_button).isEnabled());

    click(R.id.freshchat_bottomsheet_unselect_button);
    assertEquals("3 selected", text(R.id.freshchat_bottomsheet_counter));
    click(R.id.freshchat_bottomsheet_send_button);
    assertEquals(3, host.sent.size());
  }

  @Test
  public void aButtonGroupMatchesASearchOnceAndOnlyAMultiSelectButtonSheetTellsTheHostOnDismiss() {
    // A dropdown sheet, even a multi-select one, does not report the selection as finished when
    // dismissed.
    open(options(2), DropdownType.MULTI_SELECT, QuickReplyMessageType.DROPDOWN);
    sheet.dismiss();
    idle();
    assertFalse(host.selectionFinished);

    List<MessageFragment> buttons = new ArrayList<>();
    for (String[] labels : new String[][] {{"Plum"}, {"Red apple", "Green apple"}}) {
      List<MessageFragment> callbacks = new ArrayList<>();
      for (String label : labels) {
        callbacks.add(new CallbackButtonFragment(label));
      }
      // Each button fragment groups its callback buttons under BUTTON_CALLBACK: one holds Plum,
      // the other Red apple and Green apple.
      buttons.add(new MultiSelectCheckedButtonFragment(Collections.singletonMap(SectionKey.BUTTON_CALLBACK, callbacks)));
    }
    QuickReplySelectionManager.getInstance().setFragments(buttons);
    open(buttons, DropdownType.MULTI_SELECT, QuickReplyMessageType.MULTI_SELECT_BUTTONS);
    // Both labels of the second group match apple, yet the group is listed once.
    search("apple");
    assertEquals(1, itemCount());
    search("");
    // Clearing the search restores both groups. Tapping the second selects it, and dismissing
    // reports to the host, with the manager holding only that group.
    tapOption(1);
    sheet.dismiss();
    idle();
    assertTrue(host.selectionFinished);
    assertEquals(Collections.singletonList(buttons.get(1)), QuickReplySelectionManager.getInstance().getSelectedButtons());
  }

  @Test
  public void aHostWithoutTheListenersFailsWhenTheViewIsCreated() {
    FragmentManager fragments =
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
    // A plain FragmentActivity lacks the listener interfaces. The failure surfaces once pending
    // transactions run and the sheet's view is created, and its message names
    // OnItemSelectedListener.
    QuickReplyBottomSheet.newInstance(options(1), DropdownType.SINGLE_SELECT, 1L, QuickReplyMessageType.DROPDOWN)
        .show(fragments, "quick_reply");
    RuntimeException error = assertThrows(RuntimeException.class, fragments::executePendingTransactions);
    assertTrue(error.getMessage().contains("OnItemSelectedListener"));
  }
}
