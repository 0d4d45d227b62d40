/*
 * Function0 whose constructor parameter order fixes kind, and whose invoke returns Unit. Kind 0
 * logs a download and starts MainActivity's download service with videoUrl. Kind 1 opens
 * FullscreenVideoActivity with the video URL, the file code and a base URL taken from the
 * activity.
 */
package app.ui;

import android.content.Intent;

import com.quamero.app.FullscreenVideoActivity;
import com.quamero.app.MainActivity;

import analytics.Analytics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PlayVideoLambda implements Function0<Object> {
    public final MainActivity activity;
    public final String fileCode;
    public final String videoUrl;
	public final int kind;

    /**
     * The order file code, URL, activity selects kind 0, the download path.
     */
    public PlayVideoLambda(String fileCode, String videoUrl, MainActivity activity) {
		this.kind = 0;
        this.fileCode = fileCode;
        this.videoUrl = videoUrl;
        this.activity = activity;
    }

    /**
     * The reverse order selects kind 1, which opens the player.
     */
    public PlayVideoLambda(MainActivity activity, String videoUrl, String fileCode) {
		this.kind = 1;
        this.activity = activity;
        this.videoUrl = videoUrl;
        this.fileCode = fileCode;
    }

    @Override
    public final Object invoke() {
 		switch(this.kind) {
			case 0:
        Analytics.logDownload(this.fileCode, this.videoUrl);
        MainActivity.startDownloadService(this.activity, videoUrl);
        return Unit.INSTANCE;
			default:
        MainActivity activity = this.activity;
        Intent intent = new Intent(activity, FullscreenVideoActivity.class);
        intent.putExtra("extra_video_url", this.videoUrl);
        intent.putExtra("extra_file_code", this.fileCode);
        // The base URL is read from the activity each time invoke runs, not when the lambda is
        // built.
        intent.putExtra("extra_base_url", activity.getSiteUrl());
        activity.startActivity(intent);
        return Unit.INSTANCE;
		}
    }
}
