// Stands in for WorkManager internal ListenableWorker.Result.Retry; only the members app code calls.
package N0

class o_2
