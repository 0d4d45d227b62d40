// Stands in for androidx.core internal pre-API-31 content-info builder; only the members app code calls.
package viewcompat

import android.content.ClipData
import android.net.Uri
import android.os.Bundle

class ContentBuilderCompat : ContentBuilder {
    lateinit var clip: ClipData
    var source: Int = 0

    override fun setLinkUri(uri: Uri?): Unit = throw RuntimeException("Stub!")

    override fun setExtras(extras: Bundle?): Unit = throw RuntimeException("Stub!")

    override fun build(): ContentInfoWrapper = throw RuntimeException("Stub!")
}
