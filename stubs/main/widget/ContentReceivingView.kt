// Stands in for androidx.core internal content-receiving view; only the members app code calls.
package widget

interface ContentReceivingView
