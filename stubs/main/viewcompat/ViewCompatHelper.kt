// Stands in for androidx.core internal receive-content dispatch; only the members app code calls.
package viewcompat

import widget.ContentReceivingView

object ViewCompatHelper {
    @JvmStatic
    fun performReceiveContent(view: ContentReceivingView, payload: ContentInfoWrapper): ContentInfoWrapper? = throw RuntimeException("Stub!")
}
