/*
 * Handles PlayerView's fullscreen-button click by finishing the given activity; the button state z
 * and kind are both ignored.
 */
package app.ui;

import androidx.media3.ui.PlayerView;

import com.quamero.app.FullscreenVideoActivity;

public final class FullscreenExitListener implements PlayerView.FullscreenButtonClickListener {

    public final FullscreenVideoActivity activity;
	public final int kind;

    public FullscreenExitListener(FullscreenVideoActivity fullscreenVideoActivity, int i) {
		this.kind = i;
        activity = fullscreenVideoActivity;
    }

    @Override
    public final void onFullscreenButtonClick(boolean z) {
 		// Both branches call finish, so every kind value acts the same.
 		switch(this.kind) {
			case 0: {
        activity.finish();
		break;
			}
		default: {
        activity.finish();
		}
		}
    }
}
