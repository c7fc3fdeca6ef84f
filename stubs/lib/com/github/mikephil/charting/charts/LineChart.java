// Stand-in for the unavailable MPAndroidChart library: written from the app's call sites only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Placeholder for the line chart view used in layouts; it draws nothing. */
public class LineChart extends View {

    /**
     * Plain View here; MPAndroidChart's LineChart is a ViewGroup.
     */
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
