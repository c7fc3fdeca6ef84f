/*
 * Wraps the chart_recycle_item resource and exposes its checkbox, its text view and the root
 * RelativeLayout itself as fields. The inflate overloads inflate the layout and pass the result to
 * bind. bind looks up the two children by ID and throws if either one is missing.
 */
package com.app.rtt.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.rtt.viewer.R;
import com.google.android.material.checkbox.MaterialCheckBox;

public final class ChartRecycleItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialCheckBox checkItem;

  /**
   * Holds the same object as rootView, because the layout's root carries this ID, so it needs no
   * lookup.
   */
  @NonNull
  public final RelativeLayout paramLayout;

  @NonNull
  public final TextView textItem;

  private ChartRecycleItemBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialCheckBox checkItem, @NonNull RelativeLayout paramLayout,
      @NonNull TextView textItem) {
    this.rootView = rootView;
    this.checkItem = checkItem;
    this.paramLayout = paramLayout;
    this.textItem = textItem;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChartRecycleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChartRecycleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chart_recycle_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChartRecycleItemBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.check_item;
      MaterialCheckBox checkItem = ViewBindings.findChildViewById(rootView, id);
      if (checkItem == null) {
        break missingId;
      }

      // No search is done here: the root is the param layout, so id is left unchanged and a
      // failure in a later lookup still reports that lookup's own ID.
      RelativeLayout paramLayout = (RelativeLayout) rootView;

      id = R.id.text_item;
      TextView textItem = ViewBindings.findChildViewById(rootView, id);
      if (textItem == null) {
        break missingId;
      }

      // The root is passed twice, once as the value for getRoot and once as paramLayout.
      return new ChartRecycleItemBinding((RelativeLayout) rootView, checkItem, paramLayout,
          textItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
