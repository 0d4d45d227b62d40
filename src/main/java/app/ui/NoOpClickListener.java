package app.ui;

import android.view.View;

import com.quamero.app.MainActivity;

/**
 * Takes the click so it does not reach views behind, and does nothing with it.
 */
public final class NoOpClickListener implements View.OnClickListener {
    public final void onClick(View view) {
        int i = MainActivity.DEFAULT_FLAGS;
    }
}
