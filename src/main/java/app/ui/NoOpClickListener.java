/*
 * Click listener that ignores every click; setting it still makes the view clickable, with no
 * action.
 */
package app.ui;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public final void onClick(View view) {
    }
}
