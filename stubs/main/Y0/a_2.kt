// Stands in for WorkManager internal AbstractFuture.Cancellation; only the members app code calls.
package Y0

abstract class a_2
