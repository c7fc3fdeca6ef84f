/*
 * Wraps the checkbox_podmenu resource, whose root is a LinearLayout. Its radio buttons and titles
 * are looked up under both app and framework IDs and stored as nullable fields. bind throws only
 * when the framework summary view is absent; the four other fields are null whenever the layout
 * lacks them. Callers must null-check checkbox, checkbox1, title and title1 before use, while
 * summary and the root are always set.
 */
package com.app.rtt.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.rtt.viewer.R;

public final class CheckboxPodmenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nullable, because bind stores whatever the lookup returns, null included.
   */
  @Nullable
  public final RadioButton checkbox;

  @Nullable
  public final RadioButton checkbox1;

  @NonNull
  public final TextView summary;

  @Nullable
  public final TextView title;

  @Nullable
  public final TextView title1;

  private CheckboxPodmenuBinding(@NonNull LinearLayout rootView, @Nullable RadioButton checkbox,
      @Nullable RadioButton checkbox1, @NonNull TextView summary, @Nullable TextView title,
      @Nullable TextView title1) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.checkbox1 = checkbox1;
    this.summary = summary;
    this.title = title;
    this.title1 = title1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckboxPodmenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckboxPodmenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.checkbox_podmenu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckboxPodmenuBinding bind(@NonNull View rootView) {
    // Only the summary view is required; the others may be absent.
    int id;
    missingId: {
      // The app's own checkbox ID and the framework's checkbox ID are separate resources, so both
      // are searched and kept in separate fields.
      id = R.id.checkbox;
      RadioButton checkbox = ViewBindings.findChildViewById(rootView, id);

      // Reassigning id without checking the result means a null here never triggers the
      // missing-view error.
      id = android.R.id.checkbox;
      RadioButton checkbox1 = ViewBindings.findChildViewById(rootView, id);

      // At a break, id holds the framework summary ID, the only one that can appear in the
      // exception text.
      id = android.R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = android.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);

      // Like checkbox and checkbox1, title and title1 come from the framework and app ID sets
      // respectively.
      id = R.id.title;
      TextView title1 = ViewBindings.findChildViewById(rootView, id);

      // Any nullable field may reach the constructor as null, and the binding stores it unchanged.
      return new CheckboxPodmenuBinding((LinearLayout) rootView, checkbox, checkbox1, summary,
          title, title1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
