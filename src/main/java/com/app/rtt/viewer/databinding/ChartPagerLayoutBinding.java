/*
 * Wraps the chart_pager_layout resource, whose root is a RelativeLayout, and exposes a LineChart,
 * a help overlay, several text views and an image button as typed final fields. Both inflate
 * overloads hand their new root to bind, which looks up all seven children by ID. bind returns a
 * binding only when every child is found; otherwise it throws, naming the first child that is
 * absent.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.rtt.viewer.R;
import com.github.mikephil.charting.charts.LineChart;

public final class ChartPagerLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A LineChart from the MPAndroidChart library, found by the same ID lookup as the platform
   * widgets.
   */
  @NonNull
  public final LineChart chart;

  @NonNull
  public final RelativeLayout helpLayout;

  @NonNull
  public final TextView pointText;

  @NonNull
  public final TextView press1;

  @NonNull
  public final TextView press2;

  @NonNull
  public final ImageView setBtn;

  @NonNull
  public final TextView warningText;

  /**
   * Reached only from bind, after all seven lookups have succeeded.
   */
  private ChartPagerLayoutBinding(@NonNull RelativeLayout rootView, @NonNull LineChart chart,
      @NonNull RelativeLayout helpLayout, @NonNull TextView pointText, @NonNull TextView press1,
      @NonNull TextView press2, @NonNull ImageView setBtn, @NonNull TextView warningText) {
    this.rootView = rootView;
    this.chart = chart;
    this.helpLayout = helpLayout;
    this.pointText = pointText;
    this.press1 = press1;
    this.press2 = press2;
    this.setBtn = setBtn;
    this.warningText = warningText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChartPagerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives an unattached root with no layout params taken from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChartPagerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; a non-null parent only supplies layout params.
    View root = inflater.inflate(R.layout.chart_pager_layout, parent, false);
    // When true, parent must not be null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChartPagerLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Lookups run in field order, chart first and warning_text last, and id is updated before each
    // one, so a break leaves id holding the ID of the view that failed.
    missingId: {
      id = R.id.chart;
      LineChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.help_layout;
      RelativeLayout helpLayout = ViewBindings.findChildViewById(rootView, id);
      if (helpLayout == null) {
        break missingId;
      }

      id = R.id.point_text;
      TextView pointText = ViewBindings.findChildViewById(rootView, id);
      if (pointText == null) {
        break missingId;
      }

      id = R.id.press1;
      TextView press1 = ViewBindings.findChildViewById(rootView, id);
      if (press1 == null) {
        break missingId;
      }

      id = R.id.press2;
      TextView press2 = ViewBindings.findChildViewById(rootView, id);
      if (press2 == null) {
        break missingId;
      }

      id = R.id.set_btn;
      ImageView setBtn = ViewBindings.findChildViewById(rootView, id);
      if (setBtn == null) {
        break missingId;
      }

      id = R.id.warning_text;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a RelativeLayout; any other root type throws
      // ClassCastException.
      return new ChartPagerLayoutBinding((RelativeLayout) rootView, chart, helpLayout, pointText,
          press1, press2, setBtn, warningText);
    }
    // getResourceName turns the integer ID into a readable name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
