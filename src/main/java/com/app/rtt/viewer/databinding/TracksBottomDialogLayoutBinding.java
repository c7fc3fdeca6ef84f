/*
 * Gives typed fields for a layout whose root is a CardView holding a drag handle, a nested scroll
 * view, several RelativeLayout rows with image and text views, a checkbox and two plain dividers.
 * Either inflate overload inflates the layout and passes its root to bind. bind finds every
 * required child and then calls the private constructor, or it throws an error naming the first
 * absent id. The root card is exposed twice, through getRoot and the tracksBottomSheet field, and
 * both refer to the same object.
 */
package com.app.rtt.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.rtt.viewer.R;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * All 25 public fields are final and non-null once bind returns; 24 are descendants of the root,
 * and tracksBottomSheet is the root itself.
 */
public final class TracksBottomDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialCheckBox cacheCheck;

  /**
   * Typed as plain View, so only View methods are available on it; bind accepts a view of any
   * class under this id.
   */
  @NonNull
  public final View devider;

  @NonNull
  public final View devider1;

  @NonNull
  public final TextView groupTitleText;

  @NonNull
  public final RelativeLayout hLayout;

  @NonNull
  public final BottomSheetDragHandleView header;

  @NonNull
  public final RelativeLayout hourLayout;

  @NonNull
  public final ImageView hourSetButton;

  @NonNull
  public final TextView hourTrackTitle;

  @NonNull
  public final ImageView i1;

  @NonNull
  public final ImageView i2;

  @NonNull
  public final ImageView i3;

  @NonNull
  public final ImageView i4;

  @NonNull
  public final ImageView icon1;

  @NonNull
  public final ImageView iconTitle;

  @NonNull
  public final ImageView itr;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final RelativeLayout selectDayLayout;

  @NonNull
  public final TextView titleBottom;

  @NonNull
  public final RelativeLayout todayLayout;

  @NonNull
  public final ImageView trackClearBottomButton;

  @NonNull
  public final TextView trackerBottomCount;

  @NonNull
  public final RelativeLayout trackerBottomLayout;

  /**
   * Holds the root, not a child: bind fills it by casting rootView, so it and getRoot() always
   * point to the same CardView.
   */
  @NonNull
  public final CardView tracksBottomSheet;

  @NonNull
  public final RelativeLayout yestodayLayout;

  /**
   * Private, so bind is the only way to get an instance; each argument is stored unchanged with no
   * lookups here.
   */
  private TracksBottomDialogLayoutBinding(@NonNull CardView rootView,
      @NonNull MaterialCheckBox cacheCheck, @NonNull View devider, @NonNull View devider1,
      @NonNull TextView groupTitleText, @NonNull RelativeLayout hLayout,
      @NonNull BottomSheetDragHandleView header, @NonNull RelativeLayout hourLayout,
      @NonNull ImageView hourSetButton, @NonNull TextView hourTrackTitle, @NonNull ImageView i1,
      @NonNull ImageView i2, @NonNull ImageView i3, @NonNull ImageView i4,
      @NonNull ImageView icon1, @NonNull ImageView iconTitle, @NonNull ImageView itr,
      @NonNull NestedScrollView scroll, @NonNull RelativeLayout selectDayLayout,
      @NonNull TextView titleBottom, @NonNull RelativeLayout todayLayout,
      @NonNull ImageView trackClearBottomButton, @NonNull TextView trackerBottomCount,
      @NonNull RelativeLayout trackerBottomLayout, @NonNull CardView tracksBottomSheet,
      @NonNull RelativeLayout yestodayLayout) {
    this.rootView = rootView;
    this.cacheCheck = cacheCheck;
    this.devider = devider;
    this.devider1 = devider1;
    this.groupTitleText = groupTitleText;
    this.hLayout = hLayout;
    this.header = header;
    this.hourLayout = hourLayout;
    this.hourSetButton = hourSetButton;
    this.hourTrackTitle = hourTrackTitle;
    this.i1 = i1;
    this.i2 = i2;
    this.i3 = i3;
    this.i4 = i4;
    this.icon1 = icon1;
    this.iconTitle = iconTitle;
    this.itr = itr;
    this.scroll = scroll;
    this.selectDayLayout = selectDayLayout;
    this.titleBottom = titleBottom;
    this.todayLayout = todayLayout;
    this.trackClearBottomButton = trackClearBottomButton;
    this.trackerBottomCount = trackerBottomCount;
    this.trackerBottomLayout = trackerBottomLayout;
    this.tracksBottomSheet = tracksBottomSheet;
    this.yestodayLayout = yestodayLayout;
  }

  /**
   * Fulfils the ViewBinding contract and returns the root already typed as CardView, sparing
   * callers a cast.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Passes null and false, so the root is neither attached nor given layout params from a parent;
   * the caller places it.
   */
  @NonNull
  public static TracksBottomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TracksBottomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the CardView root itself, which is what bind
    // casts; parent, if present, only shapes its layout params here.
    View root = inflater.inflate(R.layout.tracks_bottom_dialog_layout, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up 24 child views in order, takes the root itself as the 25th, and constructs only if
   * every lookup succeeds; rootView must be a CardView or a cast throws ClassCastException.
   */
  @NonNull
  public static TracksBottomDialogLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup breaks to the error path below; because id is set just before each lookup, it
    // then names the view that was missing.
    missingId: {
      id = R.id.cache_check;
      // findChildViewById searches beneath rootView and returns null when no descendant has this
      // id; a match of the wrong class fails the implicit cast with ClassCastException.
      MaterialCheckBox cacheCheck = ViewBindings.findChildViewById(rootView, id);
      if (cacheCheck == null) {
        break missingId;
      }

      // Declared as View, so whatever view class carries this id is accepted.
      id = R.id.devider;
      View devider = ViewBindings.findChildViewById(rootView, id);
      if (devider == null) {
        break missingId;
      }

      id = R.id.devider1;
      View devider1 = ViewBindings.findChildViewById(rootView, id);
      if (devider1 == null) {
        break missingId;
      }

      id = R.id.group_title_text;
      TextView groupTitleText = ViewBindings.findChildViewById(rootView, id);
      if (groupTitleText == null) {
        break missingId;
      }

      id = R.id.h_layout;
      RelativeLayout hLayout = ViewBindings.findChildViewById(rootView, id);
      if (hLayout == null) {
        break missingId;
      }

      id = R.id.header;
      BottomSheetDragHandleView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.hour_layout;
      RelativeLayout hourLayout = ViewBindings.findChildViewById(rootView, id);
      if (hourLayout == null) {
        break missingId;
      }

      id = R.id.hour_set_button;
      ImageView hourSetButton = ViewBindings.findChildViewById(rootView, id);
      if (hourSetButton == null) {
        break missingId;
      }

      id = R.id.hour_track_title;
      TextView hourTrackTitle = ViewBindings.findChildViewById(rootView, id);
      if (hourTrackTitle == null) {
        break missingId;
      }

      id = R.id.i1;
      ImageView i1 = ViewBindings.findChildViewById(rootView, id);
      if (i1 == null) {
        break missingId;
      }

      id = R.id.i2;
      ImageView i2 = ViewBindings.findChildViewById(rootView, id);
      if (i2 == null) {
        break missingId;
      }

      id = R.id.i3;
      ImageView i3 = ViewBindings.findChildViewById(rootView, id);
      if (i3 == null) {
        break missingId;
      }

      id = R.id.i4;
      ImageView i4 = ViewBindings.findChildViewById(rootView, id);
      if (i4 == null) {
        break missingId;
      }

      id = R.id.icon1;
      ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.icon_title;
      ImageView iconTitle = ViewBindings.findChildViewById(rootView, id);
      if (iconTitle == null) {
        break missingId;
      }

      id = R.id.itr;
      ImageView itr = ViewBindings.findChildViewById(rootView, id);
      if (itr == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.select_day_layout;
      RelativeLayout selectDayLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectDayLayout == null) {
        break missingId;
      }

      id = R.id.title_bottom;
      TextView titleBottom = ViewBindings.findChildViewById(rootView, id);
      if (titleBottom == null) {
        break missingId;
      }

      id = R.id.today_layout;
      RelativeLayout todayLayout = ViewBindings.findChildViewById(rootView, id);
      if (todayLayout == null) {
        break missingId;
      }

      id = R.id.track_clear_bottom_button;
      ImageView trackClearBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (trackClearBottomButton == null) {
        break missingId;
      }

      id = R.id.tracker_bottom_count;
      TextView trackerBottomCount = ViewBindings.findChildViewById(rootView, id);
      if (trackerBottomCount == null) {
        break missingId;
      }

      id = R.id.tracker_bottom_layout;
      RelativeLayout trackerBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (trackerBottomLayout == null) {
        break missingId;
      }

      // The root is taken by casting rather than by a lookup, because findChildViewById searches
      // only beneath rootView and would never return rootView itself. This cast runs before
      // yestoday_layout is checked, so a root that is not a CardView throws ClassCastException
      // even when that view is also missing.
      CardView tracksBottomSheet = (CardView) rootView;

      id = R.id.yestoday_layout;
      RelativeLayout yestodayLayout = ViewBindings.findChildViewById(rootView, id);
      if (yestodayLayout == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded, so each argument is non-null; rootView is cast
      // a second time for the root field, yielding the same object as tracksBottomSheet.
      return new TracksBottomDialogLayoutBinding((CardView) rootView, cacheCheck, devider, devider1,
          groupTitleText, hLayout, header, hourLayout, hourSetButton, hourTrackTitle, i1, i2, i3,
          i4, icon1, iconTitle, itr, scroll, selectDayLayout, titleBottom, todayLayout,
          trackClearBottomButton, trackerBottomCount, trackerBottomLayout, tracksBottomSheet,
          yestodayLayout);
    }
    // Converts the failing int id into its full resource name through rootView's resources, so the
    // message names the missing view, for example hour_layout, rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
