package com.quamero.app

import android.app.Application
import androidx.work.Configuration
import app.ui.ActivityLifecycleTracker

/**
 * The application: registers the lifecycle tracker once for the whole process, so the four main
 * screens reach the resume handler each time they come to the foreground. It also gives
 * WorkManager its configuration, so the download work initializes WorkManager on first use.
 */
class QuameRoApp : Application(), Configuration.Provider {

    /**
     * The default configuration. Supplying it from the application lets WorkManager build itself
     * from this provider on first use.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs before any activity is created, so the tracker also receives
        // the first screen's callbacks.
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
    }
}
