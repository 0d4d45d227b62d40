/*
 * Runnable whose kind picks the action. 0 enters fullscreen, 1 and 2 call retryExtraction, and 3
 * or any other value calls the static scheduleRetry with the activity.
 */
package app.ui;

import com.quamero.app.FullscreenVideoActivity;

public final class FullscreenRunnable implements Runnable {
    public final FullscreenVideoActivity activity;
	public final int kind;

    public FullscreenRunnable(FullscreenVideoActivity fullscreenVideoActivity, int i) {
		this.kind = i;
        activity = fullscreenVideoActivity;
    }

    public final void run() {
 		switch(this.kind) {
			case 0: {
        activity.enterFullscreen();
		break;
			}
		case 1: {
        activity.retryExtraction();
		break;
		}
		case 2: {
        activity.retryExtraction();
		break;
		}
		case 3:
        FullscreenVideoActivity.scheduleRetry(activity);
		break;
		default:
        FullscreenVideoActivity.scheduleRetry(activity);
		}
    }
}
