/*
 * Forwards a click to the activity's onZoneDialogClick, along with an edit text, an index, a
 * switch, a dropdown and an item array, all fixed when the listener is built.
 */
package com.app.rtt.viewer;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

public final class ZoneDialogClickListener implements View.OnClickListener {
    public final Activity_Main activity;
    public final AppCompatEditText text;
    public final int index;
    public final MaterialSwitch toggle;
    public final MaterialAutoCompleteTextView dropdown;
    public final String[] items;

    public ZoneDialogClickListener(Activity_Main activity, AppCompatEditText text, int index, MaterialSwitch toggle, MaterialAutoCompleteTextView dropdown, String[] items) {
        this.activity = activity;
        this.text = text;
        this.index = index;
        this.toggle = toggle;
        this.dropdown = dropdown;
        this.items = items;
    }

    @Override
    public final void onClick(View view) {
        // Only the array reference is stored, so any later change to the items array's elements is
        // visible to the activity here, while index stays as given.
        activity.onZoneDialogClick(text, index, toggle, dropdown, items, view);
    }
}
