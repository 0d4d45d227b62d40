// Stands in for androidx.sqlite internal open helper; only the members app code calls.
package sqlite

interface OpenHelper
