/*
 * Reacts only to activity resumes, passing those of four specific screens to the shared resume
 * handler; every other lifecycle callback does nothing.
 */
package app.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle

import app.lifecycle.ResumeHandler
import com.quamero.app.DownloadsActivity
import com.quamero.app.MainActivity
import com.quamero.app.MyFilesActivity
import com.quamero.app.SettingsActivity

class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) {
        // Any other activity is ignored, and resumes reported from here always pass false as the
        // handler's second argument.
        if (activity is MainActivity || activity is MyFilesActivity || activity is DownloadsActivity || activity is SettingsActivity) {
            ResumeHandler.getInstance().onResume(activity, false)
        }
    }
}
