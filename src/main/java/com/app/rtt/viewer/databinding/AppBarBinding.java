/*
 * Binds the app_bar layout, rooted at an AppBarLayout, to typed fields for three required
 * children, following the same path as the other bindings: inflate builds the tree, bind checks
 * each child ID in turn, and only then is the private constructor called.
 */
package com.app.rtt.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.rtt.viewer.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

public final class AppBarBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  /**
   * Refers to the root itself, the same object held in rootView and returned by getRoot, filled by
   * a cast rather than a lookup.
   */
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ImageView infoTrackButton;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ProgressBar toolbarProgress;

  private AppBarBinding(@NonNull AppBarLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull ImageView infoTrackButton, @NonNull MaterialToolbar toolbar,
      @NonNull ProgressBar toolbarProgress) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.infoTrackButton = infoTrackButton;
    this.toolbar = toolbar;
    this.toolbarProgress = toolbarProgress;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false keeps root as the AppBarLayout, which bind needs for its
    // cast; any attaching happens afterwards through addView.
    View root = inflater.inflate(R.layout.app_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarBinding bind(@NonNull View rootView) {
    // A root that is not an AppBarLayout fails here with ClassCastException before any of the
    // three lookups runs.
    AppBarLayout appbar = (AppBarLayout) rootView;

    // The lookup order decides which ID is reported when several are missing: info_track_button
    // first, then toolbar, then toolbar_progress.
    int id;
    missingId: {
      id = R.id.info_track_button;
      ImageView infoTrackButton = ViewBindings.findChildViewById(rootView, id);
      if (infoTrackButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_progress;
      ProgressBar toolbarProgress = ViewBindings.findChildViewById(rootView, id);
      if (toolbarProgress == null) {
        break missingId;
      }

      return new AppBarBinding((AppBarLayout) rootView, appbar, infoTrackButton, toolbar,
          toolbarProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
