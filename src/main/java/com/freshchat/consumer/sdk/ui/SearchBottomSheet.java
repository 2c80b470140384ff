/*
 * A base bottom sheet with a title, a close button, a search box and a list; subclasses fill it
 * through getRecyclerView, getTitleView and searchListener. It opens fully expanded at screen
 * height with the collapsed state skipped, and hides the keyboard while the sheet is dragged or
 * slid. It dismisses itself on a configuration change or when hidden. The search box appears only
 * for lists of at least searchThreshold items, and typed text goes to a SearchTextWatcher. A
 * scroll listener toggles a divider, and showNoResults swaps the list for an empty-state message.
 */
package com.freshchat.consumer.sdk.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.freshchat.consumer.sdk.R;
import com.freshchat.consumer.sdk.common.ViewUtils;
import com.freshchat.consumer.sdk.util.DisplayUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

public class SearchBottomSheet extends BottomSheetDialogFragment {

  /**
   * The minimum item count at which updateHeaderVisibility shows the search box.
   */
  public final int searchThreshold = 10;
  /**
   * Subclasses assign this to receive search queries.
   */
  public OnSearchQueryListener searchListener;
  RecyclerView recyclerView;
  ImageView clearSearchButton;
  private FrameLayout bottomSheetContainer;
  private TextView titleView;
  private EditText searchEditText;
  private TextView noResultsView;
  private ImageView closeButton;
  private View searchLayout;
  private View scrollDivider;

  /**
   * Cancel and dismiss both clear the query and hide the keyboard, so no search text or keyboard
   * remains after the sheet closes. This relies on the views bound in onCreateView.
   */
  @Override
  public void onCancel(@NonNull DialogInterface dialog) {
    super.onCancel(dialog);
    searchEditText.getText().clear();
    ViewUtils.hideKeyboard(getContext(), getView());
    searchEditText.clearFocus();
  }

  /**
   * A rotation or other configuration change closes the sheet instead of laying it out again.
   */
  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    ViewUtils.hideKeyboard(getContext(), getView());
    dismiss();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The SDK bottom sheet style is applied here because setStyle must run before the dialog is
    // created.
    setStyle(STYLE_NORMAL, R.style.Widget_Freshchat_BottomSheetStyle);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    BottomSheetDialog dialog =
        (BottomSheetDialog) super.onCreateDialog(
            savedInstanceState);
    // The sheet container can be found only once the dialog is shown, so the behaviour setup waits
    // for onShow.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        bottomSheetContainer =
            ((BottomSheetDialog) dialog).findViewById(
                com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheetContainer != null) {
          BottomSheetBehavior behavior =
              BottomSheetBehavior.from(bottomSheetContainer);
          // Expanded with collapse skipped and a full-screen minimum height, the sheet opens at
          // full height, and a downward drag goes straight to hidden.
          behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
          behavior.setSkipCollapsed(true);
          bottomSheetContainer.setMinimumHeight(DisplayUtils.getScreenHeight(getContext()));
          behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull final View bottomSheet, final int newState) {
              switch (newState) {
                case BottomSheetBehavior.STATE_DRAGGING:
                  ViewUtils.hideKeyboard(getContext(), bottomSheet);
                  break;
                // A sheet dragged to hidden is dismissed, so the fragment closes as well.
                case BottomSheetBehavior.STATE_HIDDEN:
                  dismiss();
                  break;
              }
            }

            @Override
            public void onSlide(@NonNull final View bottomSheet, final float offset) {
              // Hides the keyboard on every slide step, so it never covers a moving sheet.
              ViewUtils.hideKeyboard(getContext(), bottomSheet);
            }
          });
        }
      }
    });
    return dialog;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    final View view =
        inflater.inflate(R.layout.freshchat_bottomsheet_layout, container, false);
    // All views are found and wired here, before onViewCreated, so subclasses can use them there.
    bindViews(view);
    return view;
  }

  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    super.onDismiss(dialog);
    searchEditText.getText().clear();
    ViewUtils.hideKeyboard(getContext(), getView());
    searchEditText.clearFocus();
  }

  private void setupSearch() {
    searchEditText.setHint(R.string.freshchat_bottomsheet_search_hint);
    searchEditText.setOnFocusChangeListener(focusChangeListener);
    searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
          // Done, next, previous and unspecified editor actions only close the keyboard and
          // consume the event.
          case EditorInfo.IME_ACTION_UNSPECIFIED:
          case EditorInfo.IME_ACTION_NEXT:
          case EditorInfo.IME_ACTION_PREVIOUS:
          case EditorInfo.IME_ACTION_DONE:
            ViewUtils.hideKeyboard(getContext().getApplicationContext(), getView());
            return true;
          default:
            return false;
        }
      }
    });
    clearSearchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        searchEditText.getText().clear();
      }
    });
    searchEditText.addTextChangedListener(new SearchTextWatcher(this));
  }

  public TextView getTitleView() {
    return titleView;
  }

  /**
   * Focus highlights the search bar. Losing focus removes the highlight and hides the clear
   * button.
   */
  private final View.OnFocusChangeListener focusChangeListener =
      new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View view, final boolean hasFocus) {
          if (hasFocus) {
            searchLayout.setSelected(true);
          } else {
            ViewUtils.hide(clearSearchButton);
            searchLayout.setSelected(false);
          }
        }
      };

  private void bindViews(final View view) {
    titleView =
        view.findViewById(R.id.freshchat_bottomsheet_title_textView);
    recyclerView =
        view.findViewById(R.id.freshchat_bottomsheet_recyclerview);
    searchEditText =
        view.findViewById(R.id.freshchat_bottomsheet_search_edittext);
    noResultsView = view.findViewById(R.id.no_search_result_text_view);
    clearSearchButton =
        view.findViewById(R.id.freschat_bottomsheet_clear_search_button);
    closeButton = view.findViewById(R.id.freshchat_bottomsheet_close);
    searchLayout =
        view.findViewById(R.id.freshchat_bottomsheet_search_layout);
    scrollDivider = view.findViewById(R.id.freshchat_bottomsheet_scroll_divider);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        ViewUtils.hideKeyboard(getContext(), v);
        SearchBottomSheet.this.dismiss();
      }
    });
    // Shows the divider only while the list is scrolled away from its top
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (Objects.nonNull(recyclerView.getLayoutManager()) && Objects.nonNull(recyclerView.getAdapter())) {
          final int firstItemVisible =
              ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
          final int lastItemVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
          // While dragging, the divider is hidden only when the whole list fits on screen; for
          // example, 4 items with positions 0 to 3 all visible keep it hidden. Once scrolling
          // stops, it is hidden whenever the first visible item is position 0 or there is no
          // visible item.
          if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            if (firstItemVisible == 0 && lastItemVisible == (recyclerView.getAdapter()
                .getItemCount() - 1)) {
              ViewUtils.makeInvisible(scrollDivider);
            } else {
              ViewUtils.show(scrollDivider);
            }
          } else {
            if (firstItemVisible == 0 || firstItemVisible == RecyclerView.NO_POSITION) {
              ViewUtils.makeInvisible(scrollDivider);
            } else {
              ViewUtils.show(scrollDivider);
            }
          }
        }
      }
    });
    setupSearch();
  }

  /**
   * Showing the no-results message hides the list and any visible divider. Hiding the message
   * brings the list back but leaves the divider to the scroll listener.
   */
  public void showNoResults(final boolean shouldShow) {
    if (shouldShow) {
      ViewUtils.hide(recyclerView);
      ViewUtils.show(noResultsView);
      if (ViewUtils.isVisible(scrollDivider)) {
        ViewUtils.hide(scrollDivider);
      }
    } else {
      ViewUtils.hide(noResultsView);
      ViewUtils.show(recyclerView);
    }
  }

  public RecyclerView getRecyclerView() {
    return recyclerView;
  }

  /**
   * With searchThreshold at 10, a list of 10 items shows the search box and a list of 9 hides it.
   */
  public void updateHeaderVisibility(final int messageFragmentsSize) {
    if (messageFragmentsSize >= searchThreshold) {
      ViewUtils.show(searchLayout);
    } else {
      ViewUtils.hide(searchLayout);
    }
  }

  public static interface OnSearchQueryListener {

    void onQuery(final String query);
  }

}
