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
        // Once the fullscreen flag is cleared and the bars reappear, fullscreen is entered again
        // after 100 ms.
        if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            FullscreenVideoActivity activity = this.activity;
            activity.getWindow().getDecorView().postDelayed(new FullscreenRunnable(activity, 0), 100);
        }
    }
}
