// Stands in for androidx.sqlite internal open-helper factory; only the members app code calls.
package sqlite

interface OpenHelperFactory {
    fun createOpenHelper(configuration: OpenHelperConfiguration): OpenHelper
}
