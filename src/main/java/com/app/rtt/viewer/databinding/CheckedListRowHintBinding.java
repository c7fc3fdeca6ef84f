/*
 * Wraps the checked_list_row_hint resource, whose root is a RelativeLayout, and exposes a checkbox
 * with title and summary text under app-defined permission IDs. The inflate overloads pass their
 * root to bind. bind looks up the three children in order and throws, naming the first one
 * missing, so a returned binding always has every field set.
 */
package com.app.rtt.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.rtt.viewer.R;

public final class CheckedListRowHintBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Required, like the other two views: a layout without it makes bind throw instead of leaving
   * this field null.
   */
  @NonNull
  public final CheckBox permissionCheckbox;

  @NonNull
  public final TextView permissionSummary;

  @NonNull
  public final TextView permissionTitle;

  private CheckedListRowHintBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox permissionCheckbox, @NonNull TextView permissionSummary,
      @NonNull TextView permissionTitle) {
    this.rootView = rootView;
    this.permissionCheckbox = permissionCheckbox;
    this.permissionSummary = permissionSummary;
    this.permissionTitle = permissionTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckedListRowHintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckedListRowHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.checked_list_row_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckedListRowHintBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // The order is checkbox, then summary, then title; when more than one is absent, the error
    // names the earliest in this sequence.
    missingId: {
      id = R.id.permission_checkbox;
      CheckBox permissionCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (permissionCheckbox == null) {
        break missingId;
      }

      id = R.id.permission_summary;
      TextView permissionSummary = ViewBindings.findChildViewById(rootView, id);
      if (permissionSummary == null) {
        break missingId;
      }

      id = R.id.permission_title;
      TextView permissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (permissionTitle == null) {
        break missingId;
      }

      // Casting to RelativeLayout ties this binding to layouts with that root type; other roots
      // fail with ClassCastException.
      return new CheckedListRowHintBinding((RelativeLayout) rootView, permissionCheckbox,
          permissionSummary, permissionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
