// Stands in for androidx.core internal content info; only the members app code calls.
package viewcompat

abstract class ContentInfoWrapper
