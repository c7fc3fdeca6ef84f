/*
 * Forwards a click from whatever view it is attached to, together with two radio buttons, a label
 * and a checkbox captured at construction, to the activity's onParamsDialogClick.
 */
package com.app.rtt.viewer;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;

public final class ParamsDialogClickListener implements View.OnClickListener {
    public final Activity_Main activity;
    public final RadioButton outsideButton;
    public final TextView label;
    public final MaterialCheckBox checkBox;
    public final RadioButton insideButton;

    public ParamsDialogClickListener(Activity_Main activity, RadioButton outsideButton, TextView label, MaterialCheckBox checkBox, RadioButton insideButton) {
        this.activity = activity;
        this.outsideButton = outsideButton;
        this.label = label;
        this.checkBox = checkBox;
        this.insideButton = insideButton;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view goes last; the widgets are held as references, so the activity sees
        // their state at click time, not at construction.
        activity.onParamsDialogClick(outsideButton, label, checkBox, insideButton, view);
    }
}
