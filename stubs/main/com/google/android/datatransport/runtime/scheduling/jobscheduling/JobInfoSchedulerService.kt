// Stands in for datatransport internal JobInfoSchedulerService; only the members app code calls.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import android.app.job.JobService

abstract class JobInfoSchedulerService : JobService()
