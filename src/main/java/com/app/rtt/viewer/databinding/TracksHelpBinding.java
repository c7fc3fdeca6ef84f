/*
 * Binds a layout whose root is a ScrollView holding one required TextView, exposed as
 * helpTracksMode. inflate builds the view tree and passes its root to bind. bind looks up the
 * TextView beneath the root and either constructs the binding or throws a NullPointerException
 * naming the missing id.
 */
package com.app.rtt.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.rtt.viewer.R;

public final class TracksHelpBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView helpTracksMode;

  private TracksHelpBinding(@NonNull ScrollView rootView, @NonNull TextView helpTracksMode) {
    this.rootView = rootView;
    this.helpTracksMode = helpTracksMode;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TracksHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TracksHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the ScrollView root itself; attaching happens
    // through addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.tracks_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TracksHelpBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With a single lookup, id can only hold help_tracks_mode when the break is taken.
    missingId: {
      id = R.id.help_tracks_mode;
      TextView helpTracksMode = ViewBindings.findChildViewById(rootView, id);
      if (helpTracksMode == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ScrollView.
      return new TracksHelpBinding((ScrollView) rootView, helpTracksMode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
