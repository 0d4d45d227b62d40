package appcontext

import android.content.Context
import android.content.ContextWrapper
import locale.LocaleHelper

/** A context whose resources use the language chosen in Settings (used by My Files). */
class AppContextWrapper(base: Context) : ContextWrapper(base) {

    companion object {
        /**
         * Lets Java call AppContextWrapper.wrap without going through Companion.
         */
        @JvmStatic
        fun wrap(context: Context): ContextWrapper = AppContextWrapper(LocaleHelper.onAttach(context))
    }
}
