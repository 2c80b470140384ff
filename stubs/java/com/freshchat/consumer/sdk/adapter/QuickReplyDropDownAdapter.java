package com.freshchat.consumer.sdk.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.freshchat.consumer.sdk.beans.QuickReplyOptions;
import com.freshchat.consumer.sdk.beans.fragment.CallbackButtonFragment;
import com.freshchat.consumer.sdk.beans.fragment.MessageFragment;
import com.freshchat.consumer.sdk.beans.fragment.MultiSelectCheckedButtonFragment;
import com.freshchat.consumer.sdk.beans.fragment.QuickReplyButtonFragment;
import com.freshchat.consumer.sdk.beans.fragment.SectionKey;
import com.freshchat.consumer.sdk.common.QuickReplySelectionManager;
import com.freshchat.consumer.sdk.viewmodel.QuickReplyButtonViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chat SDK's quick reply list adapter. Lists the options of a bottom sheet, one row
 * each. With SINGLE_SELECT a tap sends the option through OnItemSelectedListener; with MULTI_SELECT
 * a tap selects or deselects it (dropdown items in this adapter, checked buttons in the shared
 * QuickReplySelectionManager) and the sheet hears of it through SelectionChangeListener.
 */
public class QuickReplyDropDownAdapter extends RecyclerView.Adapter<QuickReplyDropDownAdapter.OptionViewHolder> {

  private final Context context;
  private List<MessageFragment> items;
  private final List<MessageFragment> selectedItems = new ArrayList<>();
  private final OnItemSelectedListener itemSelectedListener;
  private final long messageId;
  private final QuickReplyOptions.DropdownType dropdownType;
  private final SelectionChangeListener selectionChangeListener;
  private final OnMultipleItemSelectedListener multipleItemSelectedListener;
  private final OnMultipleButtonsSelectedListener multipleButtonsSelectedListener;
  private final QuickReplyOptions.QuickReplyMessageType messageType;

  public QuickReplyDropDownAdapter(final Context context, final List<MessageFragment> items,
      final OnItemSelectedListener itemSelectedListener, final long messageId,
      final QuickReplyOptions.DropdownType dropdownType,
      final SelectionChangeListener selectionChangeListener,
      final OnMultipleItemSelectedListener multipleItemSelectedListener,
      final OnMultipleButtonsSelectedListener multipleButtonsSelectedListener,
      final QuickReplyOptions.QuickReplyMessageType messageType) {
    this.context = context;
    this.items = new ArrayList<>(items);
    this.itemSelectedListener = itemSelectedListener;
    this.messageId = messageId;
    this.dropdownType = dropdownType;
    this.selectionChangeListener = selectionChangeListener;
    this.multipleItemSelectedListener = multipleItemSelectedListener;
    this.multipleButtonsSelectedListener = multipleButtonsSelectedListener;
    this.messageType = messageType;
  }

  private boolean isMultiSelect() {
    return dropdownType == QuickReplyOptions.DropdownType.MULTI_SELECT;
  }

  @NonNull
  @Override
  public OptionViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
    final TextView row = isMultiSelect() ? new CheckBox(parent.getContext()) : new TextView(parent.getContext());
    row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    final int padding = Math.round(16 * parent.getResources().getDisplayMetrics().density);
    row.setPadding(padding, padding, padding, padding);
    final OptionViewHolder holder = new OptionViewHolder(row);
    row.setOnClickListener(v -> {
      final int position = holder.getBindingAdapterPosition();
      if (position != RecyclerView.NO_POSITION) {
        onOptionTapped(items.get(position));
      }
    });
    return holder;
  }

  @Override
  public void onBindViewHolder(@NonNull final OptionViewHolder holder, final int position) {
    final MessageFragment item = items.get(position);
    holder.label.setText(labelOf(item));
    if (holder.label instanceof CheckBox) {
      ((CheckBox) holder.label).setChecked(isSelected(item));
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  private String labelOf(final MessageFragment item) {
    if (item instanceof QuickReplyButtonFragment) {
      final QuickReplyButtonViewModel viewModel = new QuickReplyButtonViewModel(context);
      viewModel.bind((QuickReplyButtonFragment) item);
      return viewModel.getLabel();
    }
    final StringBuilder label = new StringBuilder();
    for (MessageFragment button : ((MultiSelectCheckedButtonFragment) item).getFragmentsForSection(SectionKey.BUTTON_CALLBACK)) {
      if (button instanceof CallbackButtonFragment) {
        label.append(label.length() > 0 ? ", " : "").append(((CallbackButtonFragment) button).getLabel());
      }
    }
    return label.toString();
  }

  private static boolean isSelected(final MessageFragment item) {
    return item instanceof QuickReplyButtonFragment ? ((QuickReplyButtonFragment) item).isSelected()
        : ((MultiSelectCheckedButtonFragment) item).isSelected();
  }

  private void onOptionTapped(final MessageFragment item) {
    if (!isMultiSelect()) {
      itemSelectedListener.onItemSelected(item, messageId);
    } else if (messageType == QuickReplyOptions.QuickReplyMessageType.MULTI_SELECT_BUTTONS) {
      final MultiSelectCheckedButtonFragment button = (MultiSelectCheckedButtonFragment) item;
      final List<MultiSelectCheckedButtonFragment> selectedButtons =
          QuickReplySelectionManager.getInstance().getSelectedButtons();
      if (button.isSelected()) {
        selectionChangeListener.onButtonSelectionChanged(selectedButtons, button, false, false, true);
      } else {
        button.setSelected(true);
        QuickReplySelectionManager.getInstance().addSelectedButton(button);
        selectionChangeListener.onButtonSelectionChanged(selectedButtons, button, false, false, false);
      }
    } else if (selectedItems.contains(item)) {
      selectionChangeListener.onItemSelectionChanged(selectedItems, item, false, true);
    } else {
      selectedItems.add(item);
      selectionChangeListener.onItemSelectionChanged(selectedItems, item, true, false);
    }
  }

  public void sendSelectedItems() {
    multipleItemSelectedListener.onMultipleItemsSelected(new ArrayList<>(selectedItems), messageId);
  }

  public void sendSelectedButtons() {
    multipleButtonsSelectedListener.onMultipleButtonsSelected(
        new ArrayList<>(QuickReplySelectionManager.getInstance().getSelectedButtons()), messageId);
  }

  /** Selects every listed item when none is selected, else deselects all. */
  public void toggleSelectAllItems() {
    if (selectedItems.isEmpty()) {
      selectedItems.addAll(items);
      selectionChangeListener.onItemSelectionChanged(selectedItems, null, true, false);
    } else {
      selectionChangeListener.onItemSelectionChanged(selectedItems, null, false, false);
      selectedItems.clear();
    }
  }

  /** Selects every checked button when none is selected, else deselects all. */
  public void toggleSelectAllButtons() {
    final List<MultiSelectCheckedButtonFragment> selectedButtons =
        QuickReplySelectionManager.getInstance().getSelectedButtons();
    final boolean selectAll = selectedButtons.isEmpty();
    selectionChangeListener.onButtonSelectionChanged(selectedButtons, null, selectAll, !selectAll, false);
  }

  public void updateItems(final List<MessageFragment> messageFragments) {
    items = new ArrayList<>(messageFragments);
    notifyDataSetChanged();
  }

  static class OptionViewHolder extends RecyclerView.ViewHolder {
    final TextView label;

    OptionViewHolder(final TextView label) {
      super(label);
      this.label = label;
    }
  }

  /** Implemented by the host: one option was chosen in a single-select sheet. */
  public interface OnItemSelectedListener {
    void onItemSelected(MessageFragment fragment, long messageId);
  }

  /** Implemented by the host: the selected dropdown items were sent. */
  public interface OnMultipleItemSelectedListener {
    void onMultipleItemsSelected(List<MessageFragment> fragments, long messageId);
  }

  /** Implemented by the host: the selected checked buttons were sent. */
  public interface OnMultipleButtonsSelectedListener {
    void onMultipleButtonsSelected(List<MultiSelectCheckedButtonFragment> buttons, long messageId);
  }

  /** Implemented by the sheet: the selection changed (see QuickReplyBottomSheet for the flags). */
  public interface SelectionChangeListener {
    void onItemSelectionChanged(List<MessageFragment> selectedItems, MessageFragment fragment,
        boolean selectAll, boolean selectNone);

    void onButtonSelectionChanged(List<MultiSelectCheckedButtonFragment> selectedButtons,
        MessageFragment fragment, boolean selectAll, boolean selectNone, boolean selectNotNone);
  }
}
