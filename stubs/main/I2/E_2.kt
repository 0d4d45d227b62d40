// Stands in for Guava internal SettableFuture implementation; only the members app code calls.
package I2

abstract class E_2
