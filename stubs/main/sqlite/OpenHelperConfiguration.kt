// Stands in for androidx.sqlite internal open-helper configuration; only the members app code calls.
package sqlite

import androidx.sqlite.db.SupportSQLiteOpenHelper

interface OpenHelperConfiguration {
    val name: String?
    val callback: SupportSQLiteOpenHelper.Callback
}
