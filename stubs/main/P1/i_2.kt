// Stands in for datatransport internal EventInternal; only the members app code calls.
package P1

abstract class i_2
