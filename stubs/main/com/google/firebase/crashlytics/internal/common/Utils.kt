// Stands in for crashlytics internal task utilities; only the members app code calls.
package com.google.firebase.crashlytics.internal.common

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor

object Utils {
    @JvmStatic
    fun b(latch: CountDownLatch, task: Task<Any?>): Any? = throw RuntimeException("Stub!")

    @JvmStatic
    fun e(callable: Callable<*>, executor: Executor, source: TaskCompletionSource<*>): Unit = throw RuntimeException("Stub!")
}
