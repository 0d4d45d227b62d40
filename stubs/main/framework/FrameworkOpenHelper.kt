// Stands in for androidx.sqlite internal framework open helper; only the members app code calls.
package framework

import android.content.Context
import androidx.sqlite.db.SupportSQLiteOpenHelper
import sqlite.OpenHelper

/**
 * Every argument is dropped here; the library helper keeps them.
 */
class FrameworkOpenHelper(
    context: Context,
    name: String?,
    callback: SupportSQLiteOpenHelper.Callback,
    useNoBackupDirectory: Boolean,
    allowDataLossOnRecovery: Boolean
) : OpenHelper
