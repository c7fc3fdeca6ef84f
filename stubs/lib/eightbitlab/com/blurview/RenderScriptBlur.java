// Stand-in for the unavailable BlurView library (eightbitlab.com.blurview): written from the app's call sites only.
package eightbitlab.com.blurview;

import android.content.Context;

/** The blur algorithm handed to BlurView's setup; this stand-in only remembers its context. */
public class RenderScriptBlur {

    private final Context context;

    public RenderScriptBlur(Context context) {
        // Unlike the library's RenderScriptBlur, this stub creates no RenderScript and blurs
        // nothing.
        this.context = context;
    }
}
