/*
 * Wraps the color_params_layout resource, whose root is a RelativeLayout, and exposes a colour
 * picker, two seek bars, a colour preview view, three text views and reset and save buttons. Both
 * inflate overloads pass the inflated root to bind. bind checks all nine children in a fixed order
 * and throws on the first that is absent. A returned binding therefore never holds a null field,
 * and callers can use every view without checks.
 */
package com.app.rtt.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.rtt.viewer.R;

import top.defaults.colorpicker.ColorPickerView;

public final class ColorParamsLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A ColorPickerView from the top.defaults colorpicker library; findChildViewById returns it like
   * any other view.
   */
  @NonNull
  public final ColorPickerView colorPicker;

  @NonNull
  public final SeekBar colorSeekbar;

  @NonNull
  public final TextView hintLabel;

  /**
   * Typed as a plain View, so any view class with the pickedColor ID passes the lookup.
   */
  @NonNull
  public final View pickedColor;

  @NonNull
  public final TextView pointText;

  @NonNull
  public final Button resetButton;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextView textView;

  @NonNull
  public final SeekBar widthSeekBar;

  private ColorParamsLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ColorPickerView colorPicker, @NonNull SeekBar colorSeekbar,
      @NonNull TextView hintLabel, @NonNull View pickedColor, @NonNull TextView pointText,
      @NonNull Button resetButton, @NonNull Button saveButton, @NonNull TextView textView,
      @NonNull SeekBar widthSeekBar) {
    this.rootView = rootView;
    this.colorPicker = colorPicker;
    this.colorSeekbar = colorSeekbar;
    this.hintLabel = hintLabel;
    this.pickedColor = pickedColor;
    this.pointText = pointText;
    this.resetButton = resetButton;
    this.saveButton = saveButton;
    this.textView = textView;
    this.widthSeekBar = widthSeekBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorParamsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a root with no parent layout params and no container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorParamsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent, layout params come from it; whether the root is added to it depends only on
    // attachToParent.
    View root = inflater.inflate(R.layout.color_params_layout, parent, false);
    // Requires a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorParamsLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // The nine lookups each set id first, so after a break id tells the message which view was
    // missing; for example, with both seek bars absent, color_seekbar is reported because it is
    // checked earlier.
    missingId: {
      id = R.id.colorPicker;
      ColorPickerView colorPicker = ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }

      id = R.id.color_seekbar;
      SeekBar colorSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (colorSeekbar == null) {
        break missingId;
      }

      id = R.id.hintLabel;
      TextView hintLabel = ViewBindings.findChildViewById(rootView, id);
      if (hintLabel == null) {
        break missingId;
      }

      // Unlike the typed lookups, this one fails only if no view with the ID exists, whatever its
      // class.
      id = R.id.pickedColor;
      View pickedColor = ViewBindings.findChildViewById(rootView, id);
      if (pickedColor == null) {
        break missingId;
      }

      id = R.id.point_text;
      TextView pointText = ViewBindings.findChildViewById(rootView, id);
      if (pointText == null) {
        break missingId;
      }

      id = R.id.resetButton;
      Button resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.widthSeekBar;
      SeekBar widthSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (widthSeekBar == null) {
        break missingId;
      }

      // All nine references are non-null here, since each null check before it would have broken
      // out.
      return new ColorParamsLayoutBinding((RelativeLayout) rootView, colorPicker, colorSeekbar,
          hintLabel, pickedColor, pointText, resetButton, saveButton, textView, widthSeekBar);
    }
    // Resolves the integer ID of the failed lookup to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
