package com.quamero.app

import android.app.Application
import app.ui.ActivityLifecycleTracker

/**
 * The application: registers the lifecycle tracker once for the whole process, so the four main
 * screens reach the resume handler each time they come to the foreground.
 */
class QuameRoApp : Application() {

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
    }
}
