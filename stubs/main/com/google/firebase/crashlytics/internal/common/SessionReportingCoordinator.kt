// Stands in for crashlytics internal session reporting coordinator; only the members app code calls.
package com.google.firebase.crashlytics.internal.common

import com.google.android.gms.tasks.Task

abstract class SessionReportingCoordinator {
    companion object {
        @JvmStatic
        fun b(coordinator: SessionReportingCoordinator, task: Task<Any?>): Any? = throw RuntimeException("Stub!")
    }
}
