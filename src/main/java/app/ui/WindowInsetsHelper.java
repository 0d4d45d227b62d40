/*
 * Static wrappers around WindowInsets APIs that the platform offers only from API 30: the
 * WindowInsetsAnimation and Bounds constructors, WindowInsets.Builder.setInsets and
 * Window.setDecorFitsSystemWindows. Callers must invoke them only on API 30 or higher.
 */
package app.ui;

import android.graphics.Insets;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class WindowInsetsHelper {

    public static WindowInsetsAnimation.Bounds createBounds(Insets insets, Insets insets2) {
        return new WindowInsetsAnimation.Bounds(insets, insets2);
    }

    public static WindowInsetsAnimation createAnimation(int i, Interpolator interpolator, long j) {
        return new WindowInsetsAnimation(i, interpolator, j);
    }

    /**
     * Does nothing and returns at once.
     */
    public static void noOp() {
    }

    /**
     * Passing false lets content draw behind the system bars, so the app must apply insets itself.
     */
    public static void disableFitSystemWindows(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    public static void setInsets(WindowInsets.Builder builder, int i, Insets insets) {
        builder.setInsets(i, insets);
    }
}
