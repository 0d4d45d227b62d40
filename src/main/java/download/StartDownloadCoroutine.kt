/*
 * Records a download request on the DownloadTask and then either starts the download or, when
 * index does not exceed limit and force is set, shows an already-running toast. The tracker's
 * fields are set before the check, so they change even when no download starts.
 */
package download

import android.app.Activity
import android.widget.Toast
import com.quamero.app.R

class StartDownloadCoroutine(
    val tracker: DownloadTask,
    val index: Int,
    val fileCode: String?,
    val title: String?,
    val url: String?,
    val quality: Boolean,
    val limit: Int,
    val force: Boolean,
    val autoStart: Boolean,
    val activity: Activity,
    val folder: String
) {

    operator fun invoke() {
        tracker.isStopped = false
        tracker.startTime = System.currentTimeMillis()
        tracker.currentIndex = index
        tracker.currentFileCode = fileCode
        tracker.currentTitle = title
        tracker.currentUrl = url
        tracker.currentQuality = quality
        tracker.isRunning = true
        if (index > limit) {
            // && binds tighter than ||. For example, index 5, limit 3, quality false and lastIndex
            // 4 start the download even without force or autoStart. fileCode, title and url must
            // be non-null on this path.
            if (force || autoStart || !quality && index != tracker.lastIndex) {
                tracker.startDownload(activity, fileCode!!, folder, title!!, url!!, quality, index)
            }
        } else if (force) {
            Toast.makeText(activity, activity.getString(R.string.download_already_running), Toast.LENGTH_SHORT).show()
        }
    }

}
