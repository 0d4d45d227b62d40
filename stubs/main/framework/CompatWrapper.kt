// Stands in for androidx.core internal input-content info and content-info builder; only the members app code calls.
package framework

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import viewcompat.ContentBuilder
import viewcompat.ContentInfoWrapper

/**
 * Clip and source are dropped here; the library builder keeps them.
 */
class CompatWrapper(clip: ClipData, source: Int) : ContentBuilder {
    lateinit var impl: Any

    override fun setLinkUri(uri: Uri?): Unit = throw RuntimeException("Stub!")

    override fun setExtras(extras: Bundle?): Unit = throw RuntimeException("Stub!")

    override fun build(): ContentInfoWrapper = throw RuntimeException("Stub!")
}
