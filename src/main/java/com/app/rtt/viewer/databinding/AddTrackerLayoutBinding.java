/*
 * Connects the views of the add_tracker_layout resource to typed, final fields so callers reach
 * each widget without their own findViewById calls. Creation runs one way: an inflate overload
 * builds the view tree, then bind looks up each required child by ID under the root, and only when
 * every lookup succeeds does the private constructor store the root and the children. The fields
 * are set once and never reassigned, so a binding stays tied to the one view tree it was built
 * from. A missing child stops binding with an exception naming the absent ID.
 */
package com.app.rtt.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.rtt.viewer.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class AddTrackerLayoutBinding implements ViewBinding {
  /**
   * Top view of the inflated layout; bind casts the View it receives to RelativeLayout and stores
   * that same object here, so getRoot hands back exactly the view that was bound.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Like every public view field below, this is filled from the lookup of the matching R.id in
   * bind and is never null once an instance exists, because bind throws rather than construct with
   * a gap.
   */
  @NonNull
  public final TextView abonDateLabel;

  @NonNull
  public final TextView abonDateText;

  @NonNull
  public final TextView abonLabel;

  @NonNull
  public final TextView abonText;

  @NonNull
  public final CheckBox applyLawCheck;

  @NonNull
  public final TextView balanceLabel;

  @NonNull
  public final TextView balanceText;

  @NonNull
  public final RelativeLayout buttonsLayout;

  @NonNull
  public final MaterialCardView costCard;

  @NonNull
  public final TextView costLabel;

  @NonNull
  public final TextView costText;

  @NonNull
  public final TextView costTitle;

  @NonNull
  public final MaterialCardView extendedCard;

  @NonNull
  public final TextView groupLabel;

  @NonNull
  public final TextInputLayout groupLayout;

  @NonNull
  public final AppCompatSpinner groupSpinner;

  @NonNull
  public final TextView hintLabel;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextInputEditText imeiEdit;

  @NonNull
  public final TextInputLayout imeiLayout;

  @NonNull
  public final RelativeLayout lawLayout;

  @NonNull
  public final TextView limitLabel;

  @NonNull
  public final TextView limitText;

  @NonNull
  public final TextInputEditText modelEdit;

  @NonNull
  public final TextInputLayout modelLayout;

  @NonNull
  public final TextInputEditText nameEdit;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final TextInputLayout nameLayout;

  /**
   * Typed as TextView although named as a button, so only TextView and View methods such as
   * setOnClickListener are reachable through this field.
   */
  @NonNull
  public final TextView nextButton;

  @NonNull
  public final TextView payLabel;

  @NonNull
  public final TextView payText;

  @NonNull
  public final TextView pravilaText;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button saveButton;

  /**
   * Held only as a FrameLayout, a container type, so the binding gives no typed access to anything
   * placed inside it.
   */
  @NonNull
  public final FrameLayout search;

  @NonNull
  public final TextInputLayout serverLayout;

  /**
   * Typed as MaterialAutoCompleteTextView, a text field with a dropdown, unlike groupSpinner,
   * which is an AppCompatSpinner; the two are read differently, one through its text and the other
   * through its selected item.
   */
  @NonNull
  public final MaterialAutoCompleteTextView serverSpinner;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final MaterialCardView tarifCard;

  @NonNull
  public final TextView tarifLabel;

  @NonNull
  public final TextView tarifText;

  @NonNull
  public final TextView tarifTitle;

  @NonNull
  public final CheckBox testCheck;

  @NonNull
  public final TextView testText;

  /**
   * Also a TextView rather than a Button, as with nextButton; saveButton is the only field here
   * typed as Button.
   */
  @NonNull
  public final TextView testportButton;

  @NonNull
  public final TextView testportLabel;

  @NonNull
  public final RelativeLayout testportLayout;

  @NonNull
  public final MaterialCardView trackerCard;

  /**
   * Private so instances come only from bind, which has already null-checked every child; the
   * constructor only assigns, in the same order as the fields are declared, and does no lookups of
   * its own.
   */
  private AddTrackerLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView abonDateLabel,
      @NonNull TextView abonDateText, @NonNull TextView abonLabel, @NonNull TextView abonText,
      @NonNull CheckBox applyLawCheck, @NonNull TextView balanceLabel,
      @NonNull TextView balanceText, @NonNull RelativeLayout buttonsLayout,
      @NonNull MaterialCardView costCard, @NonNull TextView costLabel, @NonNull TextView costText,
      @NonNull TextView costTitle, @NonNull MaterialCardView extendedCard,
      @NonNull TextView groupLabel, @NonNull TextInputLayout groupLayout,
      @NonNull AppCompatSpinner groupSpinner, @NonNull TextView hintLabel,
      @NonNull TextView hintText, @NonNull TextInputEditText imeiEdit,
      @NonNull TextInputLayout imeiLayout, @NonNull RelativeLayout lawLayout,
      @NonNull TextView limitLabel, @NonNull TextView limitText,
      @NonNull TextInputEditText modelEdit, @NonNull TextInputLayout modelLayout,
      @NonNull TextInputEditText nameEdit, @NonNull TextView nameLabel,
      @NonNull TextInputLayout nameLayout, @NonNull TextView nextButton,
      @NonNull TextView payLabel, @NonNull TextView payText, @NonNull TextView pravilaText,
      @NonNull ProgressBar progress, @NonNull Button saveButton, @NonNull FrameLayout search,
      @NonNull TextInputLayout serverLayout,
      @NonNull MaterialAutoCompleteTextView serverSpinner, @NonNull ImageView statusIcon,
      @NonNull TextView statusText, @NonNull MaterialCardView tarifCard,
      @NonNull TextView tarifLabel, @NonNull TextView tarifText, @NonNull TextView tarifTitle,
      @NonNull CheckBox testCheck, @NonNull TextView testText, @NonNull TextView testportButton,
      @NonNull TextView testportLabel, @NonNull RelativeLayout testportLayout,
      @NonNull MaterialCardView trackerCard) {
    this.rootView = rootView;
    this.abonDateLabel = abonDateLabel;
    this.abonDateText = abonDateText;
    this.abonLabel = abonLabel;
    this.abonText = abonText;
    this.applyLawCheck = applyLawCheck;
    this.balanceLabel = balanceLabel;
    this.balanceText = balanceText;
    this.buttonsLayout = buttonsLayout;
    this.costCard = costCard;
    this.costLabel = costLabel;
    this.costText = costText;
    this.costTitle = costTitle;
    this.extendedCard = extendedCard;
    this.groupLabel = groupLabel;
    this.groupLayout = groupLayout;
    this.groupSpinner = groupSpinner;
    this.hintLabel = hintLabel;
    this.hintText = hintText;
    this.imeiEdit = imeiEdit;
    this.imeiLayout = imeiLayout;
    this.lawLayout = lawLayout;
    this.limitLabel = limitLabel;
    this.limitText = limitText;
    this.modelEdit = modelEdit;
    this.modelLayout = modelLayout;
    this.nameEdit = nameEdit;
    this.nameLabel = nameLabel;
    this.nameLayout = nameLayout;
    this.nextButton = nextButton;
    this.payLabel = payLabel;
    this.payText = payText;
    this.pravilaText = pravilaText;
    this.progress = progress;
    this.saveButton = saveButton;
    this.search = search;
    this.serverLayout = serverLayout;
    this.serverSpinner = serverSpinner;
    this.statusIcon = statusIcon;
    this.statusText = statusText;
    this.tarifCard = tarifCard;
    this.tarifLabel = tarifLabel;
    this.tarifText = tarifText;
    this.tarifTitle = tarifTitle;
    this.testCheck = testCheck;
    this.testText = testText;
    this.testportButton = testportButton;
    this.testportLabel = testportLabel;
    this.testportLayout = testportLayout;
    this.trackerCard = trackerCard;
  }

  /**
   * Satisfies ViewBinding with the RelativeLayout that bind received; unlike the children, the
   * root is exposed only through this method because its field is private.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument overload with no parent and no attaching, so the root gets no
   * layout parameters from a parent and the caller must place it in a hierarchy.
   */
  @NonNull
  public static AddTrackerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because parent.addView is
   * called directly; a null parent with true throws NullPointerException before bind runs.
   */
  @NonNull
  public static AddTrackerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attaching is requested, so the call
    // returns the layout's own root rather than the parent; parent is still passed so the root's
    // layout parameters are generated for that parent type.
    View root = inflater.inflate(R.layout.add_tracker_layout, parent, false);
    // Attaching is done here by hand after inflation, which places the view as attachToRoot true
    // would while keeping root pointing at the layout's root view for bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root from either inflate overload or any already inflated copy of this layout; the
   * root must be a RelativeLayout, else the cast at construction throws ClassCastException, and
   * that cast comes only after every child lookup has succeeded.
   */
  @NonNull
  public static AddTrackerLayoutBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up; it is set before each lookup so that, after a break,
    // it still names the first view that was not found.
    int id;
    // Labeled block used as an early exit: any failed lookup breaks out to the error path below,
    // while full success returns from inside, so the code after the block runs only on failure.
    missingId: {
      id = R.id.abon_date_label;
      // ViewBindings.findChildViewById searches the views under rootView, not rootView itself, and
      // returns null when none carries the ID; the result is assigned through a generic return
      // type, so a view of another class under this ID fails here with ClassCastException rather
      // than yielding null.
      TextView abonDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (abonDateLabel == null) {
        break missingId;
      }

      id = R.id.abon_date_text;
      TextView abonDateText = ViewBindings.findChildViewById(rootView, id);
      if (abonDateText == null) {
        break missingId;
      }

      id = R.id.abon_label;
      TextView abonLabel = ViewBindings.findChildViewById(rootView, id);
      if (abonLabel == null) {
        break missingId;
      }

      id = R.id.abon_text;
      TextView abonText = ViewBindings.findChildViewById(rootView, id);
      if (abonText == null) {
        break missingId;
      }

      id = R.id.apply_law_check;
      CheckBox applyLawCheck = ViewBindings.findChildViewById(rootView, id);
      if (applyLawCheck == null) {
        break missingId;
      }

      id = R.id.balance_label;
      TextView balanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (balanceLabel == null) {
        break missingId;
      }

      id = R.id.balance_text;
      TextView balanceText = ViewBindings.findChildViewById(rootView, id);
      if (balanceText == null) {
        break missingId;
      }

      id = R.id.buttons_layout;
      RelativeLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.cost_card;
      MaterialCardView costCard = ViewBindings.findChildViewById(rootView, id);
      if (costCard == null) {
        break missingId;
      }

      id = R.id.cost_label;
      TextView costLabel = ViewBindings.findChildViewById(rootView, id);
      if (costLabel == null) {
        break missingId;
      }

      id = R.id.cost_text;
      TextView costText = ViewBindings.findChildViewById(rootView, id);
      if (costText == null) {
        break missingId;
      }

      id = R.id.cost_title;
      TextView costTitle = ViewBindings.findChildViewById(rootView, id);
      if (costTitle == null) {
        break missingId;
      }

      id = R.id.extended_card;
      MaterialCardView extendedCard = ViewBindings.findChildViewById(rootView, id);
      if (extendedCard == null) {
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

      id = R.id.hint_label;
      TextView hintLabel = ViewBindings.findChildViewById(rootView, id);
      if (hintLabel == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // Lookups run in the same order as the fields and constructor parameters, so when several
      // IDs are absent only the first in this order is reported and the later ones go unmentioned.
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

      id = R.id.law_layout;
      RelativeLayout lawLayout = ViewBindings.findChildViewById(rootView, id);
      if (lawLayout == null) {
        break missingId;
      }

      id = R.id.limit_label;
      TextView limitLabel = ViewBindings.findChildViewById(rootView, id);
      if (limitLabel == null) {
        break missingId;
      }

      id = R.id.limit_text;
      TextView limitText = ViewBindings.findChildViewById(rootView, id);
      if (limitText == null) {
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

      id = R.id.name_label;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.name_layout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.next_button;
      TextView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.pay_label;
      TextView payLabel = ViewBindings.findChildViewById(rootView, id);
      if (payLabel == null) {
        break missingId;
      }

      id = R.id.pay_text;
      TextView payText = ViewBindings.findChildViewById(rootView, id);
      if (payText == null) {
        break missingId;
      }

      id = R.id.pravila_text;
      TextView pravilaText = ViewBindings.findChildViewById(rootView, id);
      if (pravilaText == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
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

      id = R.id.server_layout;
      TextInputLayout serverLayout = ViewBindings.findChildViewById(rootView, id);
      if (serverLayout == null) {
        break missingId;
      }

      id = R.id.server_spinner;
      MaterialAutoCompleteTextView serverSpinner = ViewBindings.findChildViewById(rootView, id);
      if (serverSpinner == null) {
        break missingId;
      }

      id = R.id.status_icon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.tarif_card;
      MaterialCardView tarifCard = ViewBindings.findChildViewById(rootView, id);
      if (tarifCard == null) {
        break missingId;
      }

      id = R.id.tarif_label;
      TextView tarifLabel = ViewBindings.findChildViewById(rootView, id);
      if (tarifLabel == null) {
        break missingId;
      }

      id = R.id.tarif_text;
      TextView tarifText = ViewBindings.findChildViewById(rootView, id);
      if (tarifText == null) {
        break missingId;
      }

      id = R.id.tarif_title;
      TextView tarifTitle = ViewBindings.findChildViewById(rootView, id);
      if (tarifTitle == null) {
        break missingId;
      }

      id = R.id.test_check;
      CheckBox testCheck = ViewBindings.findChildViewById(rootView, id);
      if (testCheck == null) {
        break missingId;
      }

      id = R.id.test_text;
      TextView testText = ViewBindings.findChildViewById(rootView, id);
      if (testText == null) {
        break missingId;
      }

      id = R.id.testport_button;
      TextView testportButton = ViewBindings.findChildViewById(rootView, id);
      if (testportButton == null) {
        break missingId;
      }

      id = R.id.testport_label;
      TextView testportLabel = ViewBindings.findChildViewById(rootView, id);
      if (testportLabel == null) {
        break missingId;
      }

      id = R.id.testport_layout;
      RelativeLayout testportLayout = ViewBindings.findChildViewById(rootView, id);
      if (testportLayout == null) {
        break missingId;
      }

      id = R.id.tracker_card;
      MaterialCardView trackerCard = ViewBindings.findChildViewById(rootView, id);
      if (trackerCard == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null; the arguments must stay in the
      // constructor's parameter order, because many share the TextView type and a swap would still
      // compile while binding the wrong views.
      return new AddTrackerLayoutBinding((RelativeLayout) rootView, abonDateLabel, abonDateText,
          abonLabel, abonText, applyLawCheck, balanceLabel, balanceText, buttonsLayout, costCard,
          costLabel, costText, costTitle, extendedCard, groupLabel, groupLayout, groupSpinner,
          hintLabel, hintText, imeiEdit, imeiLayout, lawLayout, limitLabel, limitText, modelEdit,
          modelLayout, nameEdit, nameLabel, nameLayout, nextButton, payLabel, payText, pravilaText,
          progress, saveButton, search, serverLayout, serverSpinner, statusIcon, statusText,
          tarifCard, tarifLabel, tarifText, tarifTitle, testCheck, testText, testportButton,
          testportLabel, testportLayout, trackerCard);
    }
    // Worked case: if abon_date_label is found but abon_date_text is not, id was last set to
    // R.id.abon_date_text, the break lands here, and getResourceName yields a name in
    // package:type/entry form ending in id/abon_date_text.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as an unchecked NullPointerException, so callers of bind and of both
    // inflate overloads get no compile-time prompt to handle a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
