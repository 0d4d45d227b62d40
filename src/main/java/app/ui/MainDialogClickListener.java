/*
 * Dialog button handler for MainActivity that acts by kind. 0 opens the system details page for
 * this app, 1 opens a developer or website URL taken from the promo config, and any other value
 * finishes the activity.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.quamero.app.MainActivity;
import com.quamero.app.R;

import util.AppLog;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity mainActivity;
	public final int kind;

    public MainDialogClickListener(MainActivity activity, int i) {
		this.kind = i;
        mainActivity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
 		switch(this.kind) {
			case 0: {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package scheme with this app's package name makes the settings screen open on this
        // app.
        intent.setData(Uri.fromParts("package", mainActivity.getPackageName(), null));
        mainActivity.startActivity(intent);
		break;
			}
		case 1: {
        try {
            // Fallback order: developer URL, then website URL, then a fixed store developer page.
            // Only null moves on to the next choice.
            String url = mainActivity.getPromoConfig().getDeveloperUrl();
            if (url == null) {
                url = mainActivity.getPromoConfig().getWebsiteUrl();
                if (url == null) {
                    url = "https://play.google.com/store/apps/developer?id=Example+Publisher";
                }
            }
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setData(Uri.parse(url));
            mainActivity.startActivity(intent2);
        } catch (Exception e) {
            AppLog.error("Error opening Play Store: ", e.getMessage(), "MainActivity", e);
            Toast.makeText(mainActivity, mainActivity.getString(R.string.error_cannot_open_store), Toast.LENGTH_SHORT).show();
        }
		break;
		}
		default: {
        mainActivity.finish();
		}
		}
    }
}
