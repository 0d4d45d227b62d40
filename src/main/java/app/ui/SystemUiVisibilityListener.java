package app.ui;

import android.view.View;

import com.quamero.app.FullscreenVideoActivity;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final FullscreenVideoActivity activity;

    public SystemUiVisibilityListener(FullscreenVideoActivity fullscreenVideoActivity) {
        activity = fullscreenVideoActivity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int i) {
        int i2 = FullscreenVideoActivity.defaultFlag;
        // Bit 4 is the hide-navigation flag. Once the bars reappear, fullscreen is entered again
        // after 100 ms.
        if ((i & 4) == 0) {
            FullscreenVideoActivity activity = this.activity;
            activity.getWindow().getDecorView().postDelayed(new FullscreenRunnable(activity, 0), 100);
        }
    }
}
