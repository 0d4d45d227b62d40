/*
 * Forwards to android.util.Log. The four-argument aliases join message and detail before logging:
 * warn goes to warning level, while logError and log go to error level. e logs a message alone.
 */
package util

import android.util.Log

/**
 * The app's logging helper. The four-argument calls take (message, detail, tag, throwable) and log
 * message + detail.
 */
object AppLog {

    @JvmStatic
    fun w(message: String, detail: String?, tag: String, throwable: Throwable?) {
        // Plain string concatenation, so a null detail is logged as the text "null".
        Log.w(tag, message + detail, throwable)
    }

    @JvmStatic
    fun warn(message: String, detail: String?, tag: String, throwable: Throwable?) = w(message, detail, tag, throwable)

    @JvmStatic
    fun error(message: String, detail: String?, tag: String, throwable: Throwable?) {
        Log.e(tag, message + detail, throwable)
    }

    @JvmStatic
    fun logError(message: String, detail: String?, tag: String, throwable: Throwable?) = error(message, detail, tag, throwable)

    /**
     * log writes at error level as well, not at debug or info.
     */
    @JvmStatic
    fun log(message: String, detail: String?, tag: String, throwable: Throwable?) = error(message, detail, tag, throwable)

    @JvmStatic
    @JvmOverloads
    fun e(message: String, tag: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }
}
