// Stands in for an unidentified library's internal download task; only the members app code calls.
package download

import android.app.Activity

interface DownloadTask {
    var isStopped: Boolean
    var startTime: Long
    var currentIndex: Int
    var currentFileCode: String?
    var currentTitle: String?
    var currentUrl: String?
    var currentQuality: Boolean
    var isRunning: Boolean
    val lastIndex: Int

    fun startDownload(activity: Activity, fileCode: String, folder: String, title: String, url: String, quality: Boolean, index: Int)
}
