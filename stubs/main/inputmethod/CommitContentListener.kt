// Stands in for androidx.core internal commit-content listener; only the members app code calls.
package inputmethod

import android.os.Bundle
import framework.CompatWrapper

interface CommitContentListener {
    fun commitContent(info: CompatWrapper, flags: Int, opts: Bundle?): Boolean
}
