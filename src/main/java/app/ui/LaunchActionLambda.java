/*
 * Function0 whose invoke performs one of three launches and returns Unit. The parameter order of
 * each constructor fixes kind. Kind 0 logs a download and starts MainActivity's download service
 * with the result's CDN URL. Kind 1 opens FullscreenVideoActivity from MainActivity with the
 * stream URL, file code and a fixed base URL. Kind 2 opens it from DownloadsActivity with a local
 * file path and the file code. The types held in source and target depend on kind.
 */
package app.ui;

import android.content.Intent;

import com.quamero.app.DownloadsActivity;
import com.quamero.app.FullscreenVideoActivity;
import com.quamero.app.MainActivity;

import java.io.File;

import analytics.Analytics;
import kotlin.Unit;
import app.bravero.BraveroResult;
import kotlin.jvm.functions.Function0;

public final class LaunchActionLambda implements Function0<Object> {
    public final String fileCode;
    public final Object source;
    public final Object target;
	public final int kind;

    /**
     * The order file code, result, activity selects kind 0, the download path.
     */
    public LaunchActionLambda(String fileCode, BraveroResult result, MainActivity activity) {
		this.kind = 0;
        this.fileCode = fileCode;
        this.source = result;
        this.target = activity;
    }

    /**
     * The same types in reverse order select kind 1, so swapping the arguments changes the action.
     */
    public LaunchActionLambda(MainActivity activity, BraveroResult result, String fileCode) {
		this.kind = 1;
        this.target = activity;
        this.source = result;
        this.fileCode = fileCode;
    }

    /**
     * Kind 2 reverses the roles: source holds the activity and target holds the file.
     */
    public LaunchActionLambda(DownloadsActivity downloadsActivity, File file, String fileCode) {
		this.kind = 2;
        this.source = downloadsActivity;
        this.target = file;
        this.fileCode = fileCode;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        String fileCode = this.fileCode;
        Object target = this.target;
        Object source = this.source;
		switch(this.kind) {
			case 0:
        // The URL is read once, so the analytics log and the download service both get the same
        // value.
        String cdnUrl = ((BraveroResult) source).getCdnUrl();
        Analytics.logDownload(fileCode, cdnUrl);
        MainActivity.startDownloadService(
            (MainActivity) target,
            cdnUrl);
		break;
			case 1:
        // The player receives a URL extra here, while kind 2 sends a file-path extra instead.
        Intent intent = new Intent(
            (MainActivity) target,
            FullscreenVideoActivity.class);
        intent.putExtra(
            "extra_video_url",
            ((BraveroResult) source).getCdnUrl());
        intent.putExtra(
            "extra_file_code",
            fileCode);
        intent.putExtra(
            "extra_base_url",
            "https://bravero.com");
        ((MainActivity) target)
            .startActivity(
                intent);
		break;
			// Only kind 2 reaches this branch, since each constructor sets kind to 0, 1 or 2. That
			// is why the casts to DownloadsActivity and File hold.
			default:
        Intent intent2 = new Intent((DownloadsActivity) source, FullscreenVideoActivity.class);
        intent2.putExtra("extra_file_path",
            ((File) target).getAbsolutePath());
        intent2.putExtra("extra_file_code",
            fileCode);
        ((DownloadsActivity) source).startActivity(
            intent2);
		}
        return unit;
    }
}
