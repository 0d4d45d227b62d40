// Stands in for androidx.core internal content-info builder; only the members app code calls.
package viewcompat

import android.net.Uri
import android.os.Bundle

interface ContentBuilder {
    fun setLinkUri(uri: Uri?)
    fun setExtras(extras: Bundle?)
    fun build(): ContentInfoWrapper
}
