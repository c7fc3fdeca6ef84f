/*
 * Binds the views of the tracker_main_fragment_layout resource to typed final fields, so callers
 * reach each widget without looking it up themselves. Callers get an instance from either inflate
 * overload, which inflates the layout and passes the root to bind, or by calling bind on a view
 * that is already inflated. bind looks up thirty-six ids in a fixed order and builds the object
 * only when every one is found; the first absent id ends the search with a NullPointerException
 * that names it. All fields are set once in the private constructor, so a binding stays tied to
 * the one view tree it was built from.
 */
package com.app.rtt.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.rtt.viewer.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import eightbitlab.com.blurview.BlurView;

/**
 * Holds one reference per required view in the layout plus the root; every public field is final
 * and assigned exactly once, so callers can cache the binding but must build a new one for a new
 * view tree.
 */
public final class TrackerMainFragmentLayoutBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which is how the ViewBinding contract hands the
   * top-level view to hosts such as a fragment's onCreateView.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Declared as BlurView from the eightbitlab blurview library, so bind only succeeds if the
   * layout's blurView id is that class or a subclass.
   */
  @NonNull
  public final BlurView blurView;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final RelativeLayout comLayout;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final ImageView friendButton;

  @NonNull
  public final TextView groupLabel;

  @NonNull
  public final TextInputLayout groupLayout;

  @NonNull
  public final AppCompatSpinner groupSpinner;

  @NonNull
  public final RelativeLayout groupsLayout;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextInputEditText imeiEdit;

  @NonNull
  public final TextInputLayout imeiLayout;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final TextInputEditText modelEdit;

  @NonNull
  public final TextInputLayout modelLayout;

  @NonNull
  public final TextInputEditText nameEdit;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final RelativeLayout phone;

  @NonNull
  public final TextInputEditText phoneEdit;

  @NonNull
  public final TextInputLayout phoneLayout;

  @NonNull
  public final TextInputEditText portEdit;

  @NonNull
  public final TextInputLayout portLayout;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ImageView reloadButton;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final FrameLayout search;

  @NonNull
  public final TextInputLayout serverAddrLayout;

  @NonNull
  public final RelativeLayout serverLayout;

  @NonNull
  public final MaterialAutoCompleteTextView serverSpinner;

  @NonNull
  public final TextView smsLabel;

  @NonNull
  public final TextInputLayout smsLayout;

  @NonNull
  public final AppCompatSpinner smsSpinner;

  @NonNull
  public final TextInputEditText statusEdit;

  @NonNull
  public final TextInputLayout statusLayout;

  @NonNull
  public final MaterialCardView trackerCard;

  /**
   * Private, so the only way to get an instance is through bind, which guarantees that every
   * argument has already been found and is non-null before this runs.
   */
  private TrackerMainFragmentLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BlurView blurView, @NonNull LinearLayout buttonsLayout,
      @NonNull Button cancelButton, @NonNull RelativeLayout comLayout,
      @NonNull Button deleteButton, @NonNull ImageView friendButton, @NonNull TextView groupLabel,
      @NonNull TextInputLayout groupLayout, @NonNull AppCompatSpinner groupSpinner,
      @NonNull RelativeLayout groupsLayout, @NonNull ImageView iconImage,
      @NonNull TextInputEditText imeiEdit, @NonNull TextInputLayout imeiLayout,
      @NonNull RelativeLayout mainLayout, @NonNull TextInputEditText modelEdit,
      @NonNull TextInputLayout modelLayout, @NonNull TextInputEditText nameEdit,
      @NonNull TextInputLayout nameLayout, @NonNull RelativeLayout phone,
      @NonNull TextInputEditText phoneEdit, @NonNull TextInputLayout phoneLayout,
      @NonNull TextInputEditText portEdit, @NonNull TextInputLayout portLayout,
      @NonNull ProgressBar progress, @NonNull ImageView reloadButton, @NonNull Button saveButton,
      @NonNull FrameLayout search, @NonNull TextInputLayout serverAddrLayout,
      @NonNull RelativeLayout serverLayout, @NonNull MaterialAutoCompleteTextView serverSpinner,
      @NonNull TextView smsLabel, @NonNull TextInputLayout smsLayout,
      @NonNull AppCompatSpinner smsSpinner, @NonNull TextInputEditText statusEdit,
      @NonNull TextInputLayout statusLayout, @NonNull MaterialCardView trackerCard) {
    // Plain field copies in declaration order; no view is touched or configured here, so
    // constructing a binding has no effect on the view tree.
    this.rootView = rootView;
    this.blurView = blurView;
    this.buttonsLayout = buttonsLayout;
    this.cancelButton = cancelButton;
    this.comLayout = comLayout;
    this.deleteButton = deleteButton;
    this.friendButton = friendButton;
    this.groupLabel = groupLabel;
    this.groupLayout = groupLayout;
    this.groupSpinner = groupSpinner;
    this.groupsLayout = groupsLayout;
    this.iconImage = iconImage;
    this.imeiEdit = imeiEdit;
    this.imeiLayout = imeiLayout;
    this.mainLayout = mainLayout;
    this.modelEdit = modelEdit;
    this.modelLayout = modelLayout;
    this.nameEdit = nameEdit;
    this.nameLayout = nameLayout;
    this.phone = phone;
    this.phoneEdit = phoneEdit;
    this.phoneLayout = phoneLayout;
    this.portEdit = portEdit;
    this.portLayout = portLayout;
    this.progress = progress;
    this.reloadButton = reloadButton;
    this.saveButton = saveButton;
    this.search = search;
    this.serverAddrLayout = serverAddrLayout;
    this.serverLayout = serverLayout;
    this.serverSpinner = serverSpinner;
    this.smsLabel = smsLabel;
    this.smsLayout = smsLayout;
    this.smsSpinner = smsSpinner;
    this.statusEdit = statusEdit;
    this.statusLayout = statusLayout;
    this.trackerCard = trackerCard;
  }

  /**
   * Returns the same CoordinatorLayout that bind was given, not a copy, so adding it to a
   * container moves that exact tree.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent, so the inflated root gets no layout params derived from a
   * container; a caller that adds it somewhere later must rely on that container's defaults.
   */
  @NonNull
  public static TrackerMainFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the caller must pass a non-null parent, because the root is added
   * with parent.addView after inflation.
   */
  @NonNull
  public static TrackerMainFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent fixed at false so the returned view is always the layout's own
    // root rather than the parent; LayoutInflater still uses a non-null parent to build matching
    // layout params for that root.
    View root = inflater.inflate(R.layout.tracker_main_fragment_layout, parent, false);
    // Attaching by hand after inflation keeps the root available for bind, whichever way the flag
    // is set, and places the root as the last child of parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookup failures surface here as the NullPointerException from bind, after the view may
    // already have been added to parent.
    return bind(root);
  }

  /**
   * Accepts any view, but the root must be a CoordinatorLayout and must contain every required id;
   * otherwise this throws, ClassCastException for the wrong root type or NullPointerException for
   * an absent id.
   */
  @NonNull
  public static TrackerMainFragmentLayoutBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported in the exception below.
    int id;
    // The labeled block lets each failed check jump straight past the constructor call to the
    // error path, with id still holding the value that failed.
    missingId: {
      // id is reassigned before every lookup so that it always names the view currently being
      // checked; the order of these checks decides which id is reported when several are absent.
      id = R.id.blurView;
      // findChildViewById returns a typed view, so the declared type here must match the class
      // used in the layout; a mismatch throws ClassCastException rather than being treated as
      // missing.
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      // A null result means the id is absent from the tree under rootView. For example, if
      // blurView, buttons_layout and cancel_button exist but com_layout does not, the fourth check
      // breaks with id equal to R.id.com_layout.
      if (blurView == null) {
        break missingId;
      }

      id = R.id.buttons_layout;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.com_layout;
      RelativeLayout comLayout = ViewBindings.findChildViewById(rootView, id);
      if (comLayout == null) {
        break missingId;
      }

      id = R.id.delete_button;
      Button deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.friend_button;
      ImageView friendButton = ViewBindings.findChildViewById(rootView, id);
      if (friendButton == null) {
        break missingId;
      }

      id = R.id.group_label;
      TextView groupLabel = ViewBindings.findChildViewById(rootView, id);
      if (groupLabel == null) {
        break missingId;
      }

      id = R.id.group_layout;
      TextInputLayout groupLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupLayout == null) {
        break missingId;
      }

      id = R.id.group_spinner;
      AppCompatSpinner groupSpinner = ViewBindings.findChildViewById(rootView, id);
      if (groupSpinner == null) {
        break missingId;
      }

      id = R.id.groups_layout;
      RelativeLayout groupsLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupsLayout == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.imei_edit;
      TextInputEditText imeiEdit = ViewBindings.findChildViewById(rootView, id);
      if (imeiEdit == null) {
        break missingId;
      }

      id = R.id.imei_layout;
      TextInputLayout imeiLayout = ViewBindings.findChildViewById(rootView, id);
      if (imeiLayout == null) {
        break missingId;
      }

      id = R.id.main_layout;
      RelativeLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.model_edit;
      TextInputEditText modelEdit = ViewBindings.findChildViewById(rootView, id);
      if (modelEdit == null) {
        break missingId;
      }

      id = R.id.model_layout;
      TextInputLayout modelLayout = ViewBindings.findChildViewById(rootView, id);
      if (modelLayout == null) {
        break missingId;
      }

      id = R.id.name_edit;
      TextInputEditText nameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nameEdit == null) {
        break missingId;
      }

      id = R.id.name_layout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.phone;
      RelativeLayout phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.phone_edit;
      TextInputEditText phoneEdit = ViewBindings.findChildViewById(rootView, id);
      if (phoneEdit == null) {
        break missingId;
      }

      id = R.id.phone_layout;
      TextInputLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.port_edit;
      TextInputEditText portEdit = ViewBindings.findChildViewById(rootView, id);
      if (portEdit == null) {
        break missingId;
      }

      id = R.id.port_layout;
      TextInputLayout portLayout = ViewBindings.findChildViewById(rootView, id);
      if (portLayout == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.reload_button;
      ImageView reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.search;
      FrameLayout search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.server_addr_layout;
      TextInputLayout serverAddrLayout = ViewBindings.findChildViewById(rootView, id);
      if (serverAddrLayout == null) {
        break missingId;
      }

      id = R.id.server_layout;
      RelativeLayout serverLayout = ViewBindings.findChildViewById(rootView, id);
      if (serverLayout == null) {
        break missingId;
      }

      id = R.id.server_spinner;
      MaterialAutoCompleteTextView serverSpinner = ViewBindings.findChildViewById(rootView, id);
      if (serverSpinner == null) {
        break missingId;
      }

      id = R.id.sms_label;
      TextView smsLabel = ViewBindings.findChildViewById(rootView, id);
      if (smsLabel == null) {
        break missingId;
      }

      id = R.id.sms_layout;
      TextInputLayout smsLayout = ViewBindings.findChildViewById(rootView, id);
      if (smsLayout == null) {
        break missingId;
      }

      id = R.id.sms_spinner;
      AppCompatSpinner smsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (smsSpinner == null) {
        break missingId;
      }

      id = R.id.status_edit;
      TextInputEditText statusEdit = ViewBindings.findChildViewById(rootView, id);
      if (statusEdit == null) {
        break missingId;
      }

      id = R.id.status_layout;
      TextInputLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.tracker_card;
      MaterialCardView trackerCard = ViewBindings.findChildViewById(rootView, id);
      if (trackerCard == null) {
        break missingId;
      }

      // Reached only when all thirty-six lookups returned non-null, so the constructor never
      // receives a null view; the cast assumes the layout's root element is a CoordinatorLayout.
      return new TrackerMainFragmentLayoutBinding((CoordinatorLayout) rootView, blurView,
          buttonsLayout, cancelButton, comLayout, deleteButton, friendButton, groupLabel,
          groupLayout, groupSpinner, groupsLayout, iconImage, imeiEdit, imeiLayout, mainLayout,
          modelEdit, modelLayout, nameEdit, nameLayout, phone, phoneEdit, phoneLayout, portEdit,
          portLayout, progress, reloadButton, saveButton, search, serverAddrLayout, serverLayout,
          serverSpinner, smsLabel, smsLayout, smsSpinner, statusEdit, statusLayout, trackerCard);
    }
    // getResourceName turns the numeric id into its full resource name, in the form
    // package:id/entry, which makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Tracing the com_layout example, the message reads Missing required view with ID: followed by
    // the full resource name ending in id/com_layout, and no binding object is created.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
