// Stands in for androidx.core internal input-content info implementation; only the members app code calls.
package inputcontent

import android.content.ClipDescription
import android.net.Uri

interface InputContentImpl {
    fun requestPermission()
    fun getInputContentInfo(): Any?
    fun getDescription(): ClipDescription
    fun getContentUri(): Uri
    fun getLinkUri(): Uri?
}
