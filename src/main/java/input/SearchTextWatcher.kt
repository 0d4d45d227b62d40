package input

import android.text.Editable
import android.text.TextWatcher
import com.quamero.app.MainActivity

/**
 * Watches a text field; the kind selects which field it serves. Kind 1 is the main screen's link
 * field: its clear icon is shown only while the field holds text.
 */
class SearchTextWatcher(private val activity: MainActivity, private val kind: Int) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Only the text after the change matters to the kinds served here.
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Only the text after the change matters to the kinds served here.
    }

    override fun afterTextChanged(s: Editable?) {
        // Other kinds fall through with no effect.
        when (kind) {
            // isNullOrEmpty treats a null Editable as empty, so the clear icon is hidden then, as
            // it is for empty text.
            1 -> activity.binding.urlInputLayout.isEndIconVisible = !s.isNullOrEmpty()
        }
    }
}
