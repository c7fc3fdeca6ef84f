/*
 * Binds the alerttype_list_title layout, whose root is a LinearLayout holding one required
 * TextView under simple_title_text, to typed final fields through the same inflate-then-bind path.
 */
package com.app.rtt.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.rtt.viewer.R;

public final class AlerttypeListTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: bind casts the root itself into this field, so it needs no ID lookup
   * and can never be the missing view.
   */
  @NonNull
  public final LinearLayout layoutHeader;

  @NonNull
  public final TextView simpleTitleText;

  private AlerttypeListTitleBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutHeader, @NonNull TextView simpleTitleText) {
    this.rootView = rootView;
    this.layoutHeader = layoutHeader;
    this.simpleTitleText = simpleTitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlerttypeListTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlerttypeListTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.alerttype_list_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlerttypeListTitleBinding bind(@NonNull View rootView) {
    // The cast happens before any lookup, so a root that is not a LinearLayout throws
    // ClassCastException at once, ahead of the missing-view check.
    LinearLayout layoutHeader = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.simple_title_text;
      TextView simpleTitleText = ViewBindings.findChildViewById(rootView, id);
      if (simpleTitleText == null) {
        break missingId;
      }

      return new AlerttypeListTitleBinding((LinearLayout) rootView, layoutHeader, simpleTitleText);
    }
    // Reached only when simple_title_text is absent below the root; the exception message ends
    // with that ID's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
