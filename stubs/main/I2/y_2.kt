// Stands in for Guava internal ListenableFuture implementation; only the members app code calls.
package I2

abstract class y_2
