// Stand-in for the unavailable BlurView library (eightbitlab.com.blurview): written from the app's call sites only.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout that would blur the content of a root view behind it. This stand-in keeps the
 * settings but draws no blur.
 */
public class BlurView extends FrameLayout {

    private final Setup setup = new Setup();
    private ViewGroup rootView;

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the blur setup for the given root; the returned object configures it in a chain. */
    public Setup setupWith(ViewGroup rootView) {
        // The root and every Setup value are only stored; unlike the BlurView library, which draws
        // a blurred copy of the root's content behind this view, this stub never blurs anything.
        this.rootView = rootView;
        return setup;
    }

    public ViewGroup getRootViewForBlur() {
        return rootView;
    }

    /** Chainable blur settings. */
    public class Setup {
        private Drawable frameClearDrawable;
        private RenderScriptBlur algorithm;
        private float radius = 16f;
        private boolean fixedTransformationMatrix;

        public Setup setFrameClearDrawable(Drawable drawable) {
            this.frameClearDrawable = drawable;
            return this;
        }

        public Setup setBlurAlgorithm(RenderScriptBlur algorithm) {
            this.algorithm = algorithm;
            return this;
        }

        public Setup setBlurRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public Setup setHasFixedTransformationMatrix(boolean fixed) {
            this.fixedTransformationMatrix = fixed;
            return this;
        }
    }
}
