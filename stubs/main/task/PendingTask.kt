// Stands in for AndroidX internal pending callback; only the members app code calls.
package task

interface PendingTask : Runnable
