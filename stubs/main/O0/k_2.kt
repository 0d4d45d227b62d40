// Stands in for WorkManager internal StartStopToken; only the members app code calls.
package O0

abstract class k_2
