/*
 * Wraps the chart_dialog_layout resource, whose root is a LinearLayout, and exposes its apply
 * button, drag handle, RecyclerView, title text and checkbox as typed final fields. Both inflate
 * overloads end in bind. bind finds each child by ID and either returns a binding with every field
 * filled or throws. After that the binding keeps fixed references and does no further lookups.
 */
package com.app.rtt.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.rtt.viewer.R;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.checkbox.MaterialCheckBox;

public final class ChartDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button applyButton;

  @NonNull
  public final BottomSheetDragHandleView header;

  @NonNull
  public final RecyclerView paamRecycler;

  @NonNull
  public final TextView paramTitle;

  @NonNull
  public final MaterialCheckBox xaxisChecbox;

  /**
   * Private, so instances come only from bind, which passes no null reference here.
   */
  private ChartDialogLayoutBinding(@NonNull LinearLayout rootView, @NonNull Button applyButton,
      @NonNull BottomSheetDragHandleView header, @NonNull RecyclerView paamRecycler,
      @NonNull TextView paramTitle, @NonNull MaterialCheckBox xaxisChecbox) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.header = header;
    this.paamRecycler = paamRecycler;
    this.paramTitle = paramTitle;
    this.xaxisChecbox = xaxisChecbox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChartDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChartDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so it can derive layout params, and attaching is
    // left to the flag below.
    View root = inflater.inflate(R.layout.chart_dialog_layout, parent, false);
    // A true flag needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChartDialogLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Each step stores its ID in id before searching, so after a break id still names the view
    // that was not found; when several are absent, this order decides which one is reported.
    missingId: {
      id = R.id.apply_button;
      Button applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.header;
      BottomSheetDragHandleView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.paam_recycler;
      RecyclerView paamRecycler = ViewBindings.findChildViewById(rootView, id);
      if (paamRecycler == null) {
        break missingId;
      }

      id = R.id.param_title;
      TextView paramTitle = ViewBindings.findChildViewById(rootView, id);
      if (paramTitle == null) {
        break missingId;
      }

      id = R.id.xaxis_checbox;
      MaterialCheckBox xaxisChecbox = ViewBindings.findChildViewById(rootView, id);
      if (xaxisChecbox == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, not with the
      // missing-view error.
      return new ChartDialogLayoutBinding((LinearLayout) rootView, applyButton, header,
          paamRecycler, paramTitle, xaxisChecbox);
    }
    // Turns the numeric ID into its resource name so that the exception text shows which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
