/*
 * Gives typed, non-null references to the tracker settings layout's buttons, text inputs,
 * spinners, cards and progress bar, so callers need not look them up by id. Callers use either
 * inflate overload, which inflates the layout and hands its root to bind, or call bind directly on
 * a view tree that is already inflated. bind resolves every required view and only then runs the
 * private constructor. A binding holds nothing beyond these final references, so it stays tied to
 * the one view tree it was built from.
 */
package com.app.rtt.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Every public field is final and set once in the constructor, and bind has checked each one
 * before construction, so code holding a binding can use any field without a null check.
 */
public final class TrackerSettingsFragmentLayoutBinding implements ViewBinding {
  /**
   * The inflated layout root; it is private and exposed through getRoot, which returns it as a
   * RelativeLayout rather than a plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button changeTarifButton;

  @NonNull
  public final Button disconnectButton;

  @NonNull
  public final TextInputEditText memoEdit;

  @NonNull
  public final LinearLayout noRetransLayout;

  @NonNull
  public final TextInputEditText odometrEdit;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialCardView retransCard;

  @NonNull
  public final TextView retransHeader;

  @NonNull
  public final LinearLayout retransLayout;

  @NonNull
  public final TextInputEditText rimeiEdit;

  @NonNull
  public final TextInputEditText rportEdit;

  @NonNull
  public final TextInputLayout rportLayout;

  @NonNull
  public final AppCompatSpinner rprotocolSpinner;

  @NonNull
  public final TextInputEditText rserverEdit;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextInputEditText sim1DescEdit;

  @NonNull
  public final TextInputEditText sim1NumEdit;

  @NonNull
  public final TextInputEditText sim2DescEdit;

  @NonNull
  public final TextInputEditText sim2NumEdit;

  @NonNull
  public final AppCompatSpinner sortSpinner;

  @NonNull
  public final AppCompatSpinner speedSpinner;

  @NonNull
  public final TextInputEditText timeEdit;

  @NonNull
  public final AppCompatSpinner timedataSpinner;

  @NonNull
  public final MaterialCardView trackerCard;

  /**
   * Private, so the only way to get an instance is bind, which has already found and checked every
   * view; the constructor stores each argument unchanged and does no lookups of its own.
   */
  private TrackerSettingsFragmentLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonsLayout, @NonNull Button cancelButton,
      @NonNull Button changeTarifButton, @NonNull Button disconnectButton,
      @NonNull TextInputEditText memoEdit, @NonNull LinearLayout noRetransLayout,
      @NonNull TextInputEditText odometrEdit, @NonNull ProgressBar progress,
      @NonNull MaterialCardView retransCard, @NonNull TextView retransHeader,
      @NonNull LinearLayout retransLayout, @NonNull TextInputEditText rimeiEdit,
      @NonNull TextInputEditText rportEdit, @NonNull TextInputLayout rportLayout,
      @NonNull AppCompatSpinner rprotocolSpinner, @NonNull TextInputEditText rserverEdit,
      @NonNull Button saveButton, @NonNull TextInputEditText sim1DescEdit,
      @NonNull TextInputEditText sim1NumEdit, @NonNull TextInputEditText sim2DescEdit,
      @NonNull TextInputEditText sim2NumEdit, @NonNull AppCompatSpinner sortSpinner,
      @NonNull AppCompatSpinner speedSpinner, @NonNull TextInputEditText timeEdit,
      @NonNull AppCompatSpinner timedataSpinner, @NonNull MaterialCardView trackerCard) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.cancelButton = cancelButton;
    this.changeTarifButton = changeTarifButton;
    this.disconnectButton = disconnectButton;
    this.memoEdit = memoEdit;
    this.noRetransLayout = noRetransLayout;
    this.odometrEdit = odometrEdit;
    this.progress = progress;
    this.retransCard = retransCard;
    this.retransHeader = retransHeader;
    this.retransLayout = retransLayout;
    this.rimeiEdit = rimeiEdit;
    this.rportEdit = rportEdit;
    this.rportLayout = rportLayout;
    this.rprotocolSpinner = rprotocolSpinner;
    this.rserverEdit = rserverEdit;
    this.saveButton = saveButton;
    this.sim1DescEdit = sim1DescEdit;
    this.sim1NumEdit = sim1NumEdit;
    this.sim2DescEdit = sim2DescEdit;
    this.sim2NumEdit = sim2NumEdit;
    this.sortSpinner = sortSpinner;
    this.speedSpinner = speedSpinner;
    this.timeEdit = timeEdit;
    this.timedataSpinner = timedataSpinner;
    this.trackerCard = trackerCard;
  }

  /**
   * Fulfils the ViewBinding contract, and the narrowed return type lets callers use RelativeLayout
   * methods on the root without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent by passing null and false, so the root gets no layout params from a
   * parent and is attached nowhere; the caller must add it to a hierarchy itself.
   */
  @NonNull
  public static TrackerSettingsFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerSettingsFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root, which is
    // the view bind expects, while still using parent, when given, to build that root's layout
    // params.
    View root = inflater.inflate(R.layout.tracker_settings_fragment_layout, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up 26 required views by id under rootView in the fixed order below and builds the
   * binding only if all are found; rootView must be the layout's RelativeLayout root, or the cast
   * before construction throws ClassCastException.
   */
  @NonNull
  public static TrackerSettingsFragmentLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any missing view breaks out of this block to the error path below and skips construction; id
    // is assigned before each lookup, so after a break it still holds the id that failed.
    missingId: {
      id = R.id.buttons_layout;
      // findChildViewById searches the descendants of rootView, not rootView itself, and returns
      // null when no view has that id. Its generic result is cast to the declared type, so a view
      // with this id but of another class fails with ClassCastException.
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      // Checks stop at the first gap: if cancel_button and save_button were both missing, only
      // cancel_button would be reported, because it is checked earlier in this sequence.
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.change_tarif_button;
      Button changeTarifButton = ViewBindings.findChildViewById(rootView, id);
      if (changeTarifButton == null) {
        break missingId;
      }

      id = R.id.disconnect_button;
      Button disconnectButton = ViewBindings.findChildViewById(rootView, id);
      if (disconnectButton == null) {
        break missingId;
      }

      id = R.id.memo_edit;
      TextInputEditText memoEdit = ViewBindings.findChildViewById(rootView, id);
      if (memoEdit == null) {
        break missingId;
      }

      id = R.id.no_retrans_layout;
      LinearLayout noRetransLayout = ViewBindings.findChildViewById(rootView, id);
      if (noRetransLayout == null) {
        break missingId;
      }

      id = R.id.odometr_edit;
      TextInputEditText odometrEdit = ViewBindings.findChildViewById(rootView, id);
      if (odometrEdit == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.retrans_card;
      MaterialCardView retransCard = ViewBindings.findChildViewById(rootView, id);
      if (retransCard == null) {
        break missingId;
      }

      id = R.id.retrans_header;
      TextView retransHeader = ViewBindings.findChildViewById(rootView, id);
      if (retransHeader == null) {
        break missingId;
      }

      id = R.id.retrans_layout;
      LinearLayout retransLayout = ViewBindings.findChildViewById(rootView, id);
      if (retransLayout == null) {
        break missingId;
      }

      id = R.id.rimei_edit;
      TextInputEditText rimeiEdit = ViewBindings.findChildViewById(rootView, id);
      if (rimeiEdit == null) {
        break missingId;
      }

      id = R.id.rport_edit;
      TextInputEditText rportEdit = ViewBindings.findChildViewById(rootView, id);
      if (rportEdit == null) {
        break missingId;
      }

      id = R.id.rport_layout;
      TextInputLayout rportLayout = ViewBindings.findChildViewById(rootView, id);
      if (rportLayout == null) {
        break missingId;
      }

      id = R.id.rprotocol_spinner;
      AppCompatSpinner rprotocolSpinner = ViewBindings.findChildViewById(rootView, id);
      if (rprotocolSpinner == null) {
        break missingId;
      }

      id = R.id.rserver_edit;
      TextInputEditText rserverEdit = ViewBindings.findChildViewById(rootView, id);
      if (rserverEdit == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.sim1_desc_edit;
      TextInputEditText sim1DescEdit = ViewBindings.findChildViewById(rootView, id);
      if (sim1DescEdit == null) {
        break missingId;
      }

      id = R.id.sim1_num_edit;
      TextInputEditText sim1NumEdit = ViewBindings.findChildViewById(rootView, id);
      if (sim1NumEdit == null) {
        break missingId;
      }

      id = R.id.sim2_desc_edit;
      TextInputEditText sim2DescEdit = ViewBindings.findChildViewById(rootView, id);
      if (sim2DescEdit == null) {
        break missingId;
      }

      id = R.id.sim2_num_edit;
      TextInputEditText sim2NumEdit = ViewBindings.findChildViewById(rootView, id);
      if (sim2NumEdit == null) {
        break missingId;
      }

      id = R.id.sort_spinner;
      AppCompatSpinner sortSpinner = ViewBindings.findChildViewById(rootView, id);
      if (sortSpinner == null) {
        break missingId;
      }

      id = R.id.speed_spinner;
      AppCompatSpinner speedSpinner = ViewBindings.findChildViewById(rootView, id);
      if (speedSpinner == null) {
        break missingId;
      }

      id = R.id.time_edit;
      TextInputEditText timeEdit = ViewBindings.findChildViewById(rootView, id);
      if (timeEdit == null) {
        break missingId;
      }

      id = R.id.timedata_spinner;
      AppCompatSpinner timedataSpinner = ViewBindings.findChildViewById(rootView, id);
      if (timedataSpinner == null) {
        break missingId;
      }

      id = R.id.tracker_card;
      MaterialCardView trackerCard = ViewBindings.findChildViewById(rootView, id);
      if (trackerCard == null) {
        break missingId;
      }

      // Reached only when all 26 lookups succeeded, which is what lets every field be declared
      // NonNull.
      return new TrackerSettingsFragmentLayoutBinding((RelativeLayout) rootView, buttonsLayout,
          cancelButton, changeTarifButton, disconnectButton, memoEdit, noRetransLayout, odometrEdit,
          progress, retransCard, retransHeader, retransLayout, rimeiEdit, rportEdit, rportLayout,
          rprotocolSpinner, rserverEdit, saveButton, sim1DescEdit, sim1NumEdit, sim2DescEdit,
          sim2NumEdit, sortSpinner, speedSpinner, timeEdit, timedataSpinner, trackerCard);
    }
    // getResourceName turns the failing int id back into its full resource name, so the message
    // names the view instead of a raw number; the lookup uses rootView's own resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as an unchecked exception at binding time rather than as a null field
    // later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
