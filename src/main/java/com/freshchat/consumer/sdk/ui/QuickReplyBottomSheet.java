/*
 * Shows a searchable bottom sheet of quick-reply choices, as either dropdown rows or multi-select
 * buttons, and hands picks to listeners implemented by the host activity. newInstance stores the
 * fragment list, dropdown type, message type and message id in the arguments bundle, with the list
 * and both types as JSON. onViewCreated decodes them, builds a QuickReplyDropDownAdapter and sets
 * the title and selection controls for the mode. For multi-select buttons, the list and the
 * current selection come from the shared QuickReplySelectionManager singleton, so the counter, the
 * select-all toggle and the dismiss callback all read its state.
 */
package com.freshchat.consumer.sdk.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.freshchat.consumer.sdk.R;
import com.freshchat.consumer.sdk.adapter.QuickReplyDropDownAdapter;
import com.freshchat.consumer.sdk.beans.QuickReplyOptions;
import com.freshchat.consumer.sdk.beans.fragment.CallbackButtonFragment;
import com.freshchat.consumer.sdk.beans.fragment.MessageFragment;
import com.freshchat.consumer.sdk.beans.fragment.MultiSelectCheckedButtonFragment;
import com.freshchat.consumer.sdk.beans.fragment.QuickReplyButtonFragment;
import com.freshchat.consumer.sdk.beans.fragment.SectionKey;
import com.freshchat.consumer.sdk.common.QuickReplySelectionManager;
import com.freshchat.consumer.sdk.common.ViewUtils;
import com.freshchat.consumer.sdk.util.JsonSerializer;
import com.freshchat.consumer.sdk.util.ListUtils;
import com.freshchat.consumer.sdk.util.StringUtils;
import com.freshchat.consumer.sdk.viewmodel.QuickReplyButtonViewModel;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class QuickReplyBottomSheet extends SearchBottomSheet {

  /**
   * The unfiltered list given to the adapter. Search builds filtered lists from it, and an empty
   * query restores it. It comes from QuickReplySelectionManager for multi-select buttons and is
   * decoded from the arguments otherwise.
   */
  private List<MessageFragment> messageFragments;
  private TextView counterView;
  private TextView sendButton;
  private TextView unselectButton;
  private LinearLayout selectionLayout;
  private RelativeLayout headerLayout;
  private QuickReplyDropDownAdapter adapter;
  /**
   * Both types are decoded in onViewCreated and later read by the dismiss hook, the search filter
   * and the click handlers.
   */
  private QuickReplyOptions.DropdownType dropdownType;
  private QuickReplyOptions.QuickReplyMessageType quickReplyMessageType;

  /**
   * The adapter is bound only when it and the list view both exist; the adapter is created only
   * when arguments were present.
   */
  private void attachAdapter() {
    if (Objects.nonNull(adapter) && Objects.nonNull(getRecyclerView())) {
      getRecyclerView().setAdapter(adapter);
    }
  }

  /**
   * For multi-select buttons only, this tells a host activity that implements
   * OnMultiSelectDismissListener that selection has finished. The base class then clears the
   * search box and hides the keyboard. Other message types and other hosts get no callback.
   */
  @Override
  public void onDismiss(@NonNull final DialogInterface dialog) {
    FragmentActivity hostActivity = getActivity();
    if(Objects.nonNull(quickReplyMessageType) && quickReplyMessageType.equals(QuickReplyOptions.QuickReplyMessageType.MULTI_SELECT_BUTTONS)
        && Objects.nonNull(hostActivity) && hostActivity instanceof OnMultiSelectDismissListener) {
      ((OnMultiSelectDismissListener)hostActivity).onSelectionFinished();
    }
    super.onDismiss(dialog);
  }

  @Override
  public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // These views must be found before updateSelectionCount runs further down, because it writes
    // to the counter, send and unselect views.
    counterView = view.findViewById(R.id.freshchat_bottomsheet_counter);
    sendButton = view.findViewById(R.id.freshchat_bottomsheet_send_button);
    unselectButton = view.findViewById(R.id.freshchat_bottomsheet_unselect_button);
    selectionLayout = view.findViewById(R.id.freshchat_selection_layout);
    headerLayout = view.findViewById(R.id.freshchat_bottomsheet_header);
    final Bundle messageData = getArguments();
    String json = null;
    String dropdown = null;
    if (Objects.nonNull(messageData)) {
      json = messageData.getString("EXTRA_MESSAGE_FRAGMENTS");
      dropdown = messageData.getString("EXTRA_DROPDOWN_TYPE");
      final String quickReplyType =
          messageData.getString("EXTRA_QUICK_REPLY_TYPE");
      // The types were written as JSON strings by buildArguments, so they are read back with the
      // same serializer and an explicit TypeToken.
      quickReplyMessageType =
          (QuickReplyOptions.QuickReplyMessageType) JsonSerializer.getInstance().fromJson(quickReplyType,
              new TypeToken<QuickReplyOptions.QuickReplyMessageType>() {
              }.getType());
      dropdownType =
          (QuickReplyOptions.DropdownType) JsonSerializer.getInstance().fromJson(dropdown, new TypeToken<QuickReplyOptions.DropdownType>() {
          }.getType());
      // Multi-select buttons, unless the dropdown type is single-select, show the fragment list
      // held by QuickReplySelectionManager. This keeps their checked flags in step with the
      // manager. Every other case decodes the list from the arguments.
      if (((quickReplyMessageType == QuickReplyOptions.QuickReplyMessageType.MULTI_SELECT_BUTTONS)) && (dropdownType != QuickReplyOptions.DropdownType.SINGLE_SELECT)) {
        messageFragments = QuickReplySelectionManager.getInstance().getFragments();
      } else {
        messageFragments =
            (List<MessageFragment>) JsonSerializer.getInstance().fromJson(json, new TypeToken<List<MessageFragment>>() {
            }.getType());
        }

      // Adds every MultiSelectCheckedButtonFragment already marked selected to the manager's
      // selected set. For multi-select buttons this runs only when that set is empty, so reopening
      // with two buttons already in the set does not add them again. For other types it runs every
      // time.
      if(((quickReplyMessageType != QuickReplyOptions.QuickReplyMessageType.MULTI_SELECT_BUTTONS)) || (!ListUtils.isNotEmpty(QuickReplySelectionManager.getInstance().getSelectedButtons()))) {
        for (MessageFragment mf : QuickReplySelectionManager.getInstance().getFragments()) {
          if ((mf instanceof MultiSelectCheckedButtonFragment)) {
            MultiSelectCheckedButtonFragment multiselectCheckedButtonFragment = (MultiSelectCheckedButtonFragment) mf;
            if (multiselectCheckedButtonFragment.isSelected()) {
              QuickReplySelectionManager.getInstance().addSelectedButton(multiselectCheckedButtonFragment);
            }
          }
        }
      }
      // Dropdown items always start unchecked, which matches the counter starting at zero for
      // multi-select dropdowns below.
      for (MessageFragment mf : messageFragments) {
        if (mf instanceof QuickReplyButtonFragment) {
          ((QuickReplyButtonFragment) mf).setSelected(false);
        }
      }
      // For multi-select buttons, the counter, the send button state and the select-all label all
      // start from the manager's current selection size.
      if (quickReplyMessageType == QuickReplyOptions.QuickReplyMessageType.MULTI_SELECT_BUTTONS) {
        updateSelectionCount(QuickReplySelectionManager.getInstance().getSelectedButtons().size());
      }
      final long quickReplyMessageId = messageData.getLong("EXTRA_QUICK_REPLY_MESSAGE_ID");
      // The host activity must implement all three adapter listener interfaces. A host missing any
      // of them fails here with a RuntimeException rather than later, when an item is tapped.
      if (!(getActivity() instanceof QuickReplyDropDownAdapter.OnItemSelectedListener)) {
        throw new RuntimeException(
            "Host Activity need to implement QuickReplyDropDownAdapter.OnItemSelectedListener");
      }
      final QuickReplyDropDownAdapter.OnItemSelectedListener messageListener =
          (QuickReplyDropDownAdapter.OnItemSelectedListener) getActivity();

      if (!(getActivity() instanceof QuickReplyDropDownAdapter.OnMultipleItemSelectedListener)) {
        throw new RuntimeException(
            "Host Activity need to implement QuickReplyDropDownAdapter.OnMultipleItemSelectedListener");
      }
      final QuickReplyDropDownAdapter.OnMultipleItemSelectedListener multipleItemSelectedListener =
          (QuickReplyDropDownAdapter.OnMultipleItemSelectedListener) getActivity();

      if (!(getActivity() instanceof QuickReplyDropDownAdapter.OnMultipleButtonsSelectedListener)) {
        throw new RuntimeException(
            "Host Activity need to implement QuickReplyDropDownAdapter.OnMultipleButtonsSelectedListener");
      }
      final QuickReplyDropDownAdapter.OnMultipleButtonsSelectedListener multipleButtonsSelectedListener =
          (QuickReplyDropDownAdapter.OnMultipleButtonsSelectedListener) getActivity();

      // The adapter also receives selectionListener, defined below, which keeps checked flags, the
      // counter and the list redraw in step with each selection change.
      adapter =
          new QuickReplyDropDownAdapter(requireActivity(), messageFragments,
              messageListener,
              quickReplyMessageId, dropdownType, selectionListener, multipleItemSelectedListener,
              multipleButtonsSelectedListener, quickReplyMessageType);
    }

    // The search box is shown only when the full list reaches searchThreshold items.
    updateHeaderVisibility(messageFragments.size());

    // Multi-select mode shows the send button and the selection bar. The title text, the send
    // action and the select-all toggle then depend on whether the items are dropdown rows or
    // buttons.
    if (dropdownType == QuickReplyOptions.DropdownType.MULTI_SELECT) {

      if(quickReplyMessageType == QuickReplyOptions.QuickReplyMessageType.DROPDOWN) {
        getTitleView().setText(R.string.freshchat_multi_select_drop_down_hint_text);
      } else {
        getTitleView().setText(R.string.freshchat_multi_select_button_hint_text);
      }
      ViewUtils.show(sendButton);
      ViewUtils.show(selectionLayout);
      if(quickReplyMessageType == QuickReplyOptions.QuickReplyMessageType.DROPDOWN) {
        // Dropdown selections start empty because their flags were cleared above, so the counter
        // shows zero. Button mode already set its counter from the manager.
        counterView.setText(getString(R.string.freshchat_selected_counter, 0));
      }
      sendButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          //Send button clicked
          if(quickReplyMessageType == QuickReplyOptions.QuickReplyMessageType.DROPDOWN) {
            adapter.sendSelectedItems();
          } else {
            adapter.sendSelectedButtons();
          }
        }
      });
      unselectButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if(quickReplyMessageType == QuickReplyOptions.QuickReplyMessageType.DROPDOWN) {
            adapter.toggleSelectAllItems();
          } else {
            adapter.toggleSelectAllButtons();
          }
        }
      });
    } else {
      // Single-select or absent dropdown types show no send controls, but the title still tells
      // button lists apart from dropdown lists.
      if(quickReplyMessageType == QuickReplyOptions.QuickReplyMessageType.MULTI_SELECT_BUTTONS) {
        getTitleView().setText(R.string.freshchat_multi_select_button_hint_text);
      } else {
        getTitleView().setText(R.string.freshchat_drop_down_hint_text);
      }
    }

    // searchListener is the hook through which this sheet receives search queries, and each query
    // filters the list via applySearchQuery.
    attachAdapter();
    searchListener = new OnSearchQueryListener() {
      @Override
      public void onQuery(final String query) {
        applySearchQuery(query);
      }
    };
  }

  /**
   * Packs the inputs under the same keys that onViewCreated reads. The fragment list and both
   * enums are stored as JSON strings, and the message id as a long.
   */
  private static Bundle buildArguments(final List<MessageFragment> messageFragments,
                                       final QuickReplyOptions.DropdownType dropdownType,
                                       final long quickReplyMessageId,
                                       final QuickReplyOptions.QuickReplyMessageType quickReplyMessageType) {
    final Bundle args = new Bundle();
    final String json = JsonSerializer.getInstance().toJson(messageFragments);
    final String dropdown = JsonSerializer.getInstance().toJson(dropdownType);
    final String quickReplyType = JsonSerializer.getInstance().toJson(quickReplyMessageType);
    args.putString("EXTRA_MESSAGE_FRAGMENTS", json);
    args.putString("EXTRA_DROPDOWN_TYPE", dropdown);
    args.putLong("EXTRA_QUICK_REPLY_MESSAGE_ID", quickReplyMessageId);
    args.putString("EXTRA_QUICK_REPLY_TYPE", quickReplyType);
    return args;
  }

  /**
   * Delivers the state through fragment arguments, so a fragment recreated by the system can
   * decode the same state again.
   */
  public static QuickReplyBottomSheet newInstance(final List<MessageFragment> messageFragments,
                                                  final QuickReplyOptions.DropdownType dropdownType,
                                                  final long quickReplyMessageId,
                                                  final QuickReplyOptions.QuickReplyMessageType quickReplyMessageType) {
    final QuickReplyBottomSheet fragment = new QuickReplyBottomSheet();
    final Bundle args =
        buildArguments(messageFragments, dropdownType, quickReplyMessageId, quickReplyMessageType);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * A count above zero enables sending and makes the toggle offer deselect all. A count of zero
   * disables sending and makes it offer select all. For example, a count of 3 enables send and
   * shows 3 in the counter. This needs the views found in onViewCreated.
   */
  public void updateSelectionCount(final int count) {
    if (count > 0) {
      sendButton.setEnabled(true);
      unselectButton.setText(this.getString(R.string.freshchat_deselect_all));
    } else {
      sendButton.setEnabled(false);
      unselectButton.setText(this.getString(R.string.freshchat_select_all));
    }
    counterView.setText(this.getString(R.string.freshchat_selected_counter, count));
  }

  /**
   * An empty query restores the full list, hides the no-results message and shows the header
   * again, plus the selection bar in multi-select mode.
   */
  private void applySearchQuery(final String query) {
    if (StringUtils.isEmpty(query)) {
      adapter.updateItems(messageFragments);
      showNoResults(false);
      ViewUtils.show(headerLayout);
      if(dropdownType == QuickReplyOptions.DropdownType.MULTI_SELECT) {
        ViewUtils.show(selectionLayout);
      }
    } else {
      // Matching is a case-insensitive substring test; for example, the query "ap" matches the
      // label "Apple".
      final List<MessageFragment> matchingItems = new ArrayList<>();
      for (MessageFragment qr : messageFragments) {
        if(qr instanceof QuickReplyButtonFragment) {
          final QuickReplyButtonFragment messageQuickReplyFragment = (QuickReplyButtonFragment) qr;
          // A view model is bound for each item to get the label that the row displays. Items with
          // an empty label never match.
          final QuickReplyButtonViewModel quickReplyButtonViewModel =
              new QuickReplyButtonViewModel(this.getContext());
          quickReplyButtonViewModel.bind(messageQuickReplyFragment);
          if (StringUtils.isNotEmpty(quickReplyButtonViewModel.getLabel()) && quickReplyButtonViewModel.getLabel()
              .toLowerCase()
              .contains(query.toLowerCase())) {
            matchingItems.add(qr);
          }
        } else if (qr instanceof MultiSelectCheckedButtonFragment) {
          // A multi-select button matches if any of its callback button labels contains the query.
          // The break stops at the first hit, so the item is added only once.
          final MultiSelectCheckedButtonFragment multiSelectCheckedButtonFragment =
              (MultiSelectCheckedButtonFragment) qr;
          final List<MessageFragment> checkBoxFragments =
              multiSelectCheckedButtonFragment.getFragmentsForSection(SectionKey.BUTTON_CALLBACK);
          if (ListUtils.isNotEmpty(checkBoxFragments)) {
            for (MessageFragment multiSelectMessageFragment : checkBoxFragments) {
              if (multiSelectMessageFragment instanceof CallbackButtonFragment) {
                final CallbackButtonFragment callbackButtonFragment =
                    (CallbackButtonFragment) multiSelectMessageFragment;
                final String label = callbackButtonFragment.getLabel();
                if (StringUtils.isEmpty(label)) {
                  continue;
                }
                if (label.toLowerCase().contains(query.toLowerCase())) {
                  matchingItems.add(qr);
                  break;
                }
              }
            }
          }
        }
      }
      // While filtering, the header and selection bar are hidden, and the no-results view appears
      // only when nothing matched.
      adapter.updateItems(matchingItems);
      ViewUtils.hide(selectionLayout);
      ViewUtils.hide(headerLayout);
      showNoResults(ListUtils.isEmpty(matchingItems));
    }
  }

  /**
   * The adapter calls this when a selection changes. It updates the checked flags and the counter,
   * then redraws the list.
   */
  private final QuickReplyDropDownAdapter.SelectionChangeListener selectionListener = new QuickReplyDropDownAdapter.SelectionChangeListener() {
    @Override
    public void onItemSelectionChanged(final List<MessageFragment> selectedItems, final MessageFragment mf, final boolean selectAll, final boolean selectNone) {
      // selectNone marks a single dropdown item being unchecked: it is cleared, removed from
      // selectedItems, and the counter drops, for example from 3 to 2. Otherwise every item in
      // selectedItems is set to selectAll, and the counter shows that list's size when selecting
      // all or zero when clearing.
      if(selectNone) {
        ((QuickReplyButtonFragment)mf).setSelected(false);
        selectedItems.remove(mf);
        updateSelectionCount(selectedItems.size());
      } else {
        for (int i = 0; i < selectedItems.size(); i++) {
          ((QuickReplyButtonFragment)selectedItems.get(i)).setSelected(selectAll);
        }
        if(selectAll) {
          updateSelectionCount(selectedItems.size());
        } else {
          updateSelectionCount(0);
        }
      }
      adapter.notifyDataSetChanged();
    }

    @Override
    public void onButtonSelectionChanged(List<MultiSelectCheckedButtonFragment> selectedButtons, final MessageFragment mf, boolean selectAll, boolean selectNone, boolean selectNotNone) {
      // selectNotNone marks a single button being unchecked: it is cleared, removed from
      // selectedButtons, and the counter is read from the manager's selected set.
      if(selectNotNone) {
        ((MultiSelectCheckedButtonFragment)mf).setSelected(false);
        selectedButtons.remove(mf);
        updateSelectionCount(QuickReplySelectionManager.getInstance().getSelectedButtons().size());
      } else {
        updateSelectionCount(QuickReplySelectionManager.getInstance().getSelectedButtons().size());
        // Select all first clears the manager's set, then marks and re-adds each fragment, so no
        // button is counted twice. For example, with 5 fragments the counter ends at 5.
        if(selectAll) {
          QuickReplySelectionManager.getInstance().clearSelection();
          for (int i = 0; i < QuickReplySelectionManager.getInstance().getFragments().size(); i++) {
            ((MultiSelectCheckedButtonFragment)QuickReplySelectionManager.getInstance().getFragments().get(i)).setSelected(true);
            QuickReplySelectionManager.getInstance().getSelectedButtons().add((MultiSelectCheckedButtonFragment) QuickReplySelectionManager.getInstance().getFragments().get(i));
          }
          updateSelectionCount(QuickReplySelectionManager.getInstance().getSelectedButtons().size());
          adapter.notifyDataSetChanged();
        } else if(selectNone){
          for (int i = 0; i < QuickReplySelectionManager.getInstance().getFragments().size(); i++) {
            ((MultiSelectCheckedButtonFragment)QuickReplySelectionManager.getInstance().getFragments().get(i)).setSelected(false);
          }
          QuickReplySelectionManager.getInstance().clearSelection();
          updateSelectionCount(0);
          adapter.notifyDataSetChanged();
        }
      }

      adapter.notifyDataSetChanged();
    }
  };


  /**
   * A host activity implements this to learn when a multi-select button sheet closes; onDismiss
   * calls it.
   */
  public interface OnMultiSelectDismissListener {
    void onSelectionFinished();
  }

}
