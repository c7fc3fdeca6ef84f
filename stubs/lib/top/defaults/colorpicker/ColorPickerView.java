// Stand-in for the unavailable colorpicker library (top.defaults.colorpicker): written from the app's call sites only.
package top.defaults.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Placeholder for the colour picker view used in layouts; it draws nothing. */
public class ColorPickerView extends View {

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        // Unlike the library's view, this stub draws no colour wheel and reports no colour.
        super(context, attrs);
    }
}
