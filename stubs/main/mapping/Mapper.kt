// Stands in for media3 internal mapping function; only the members app code calls.
package mapping

interface Mapper {
    fun apply(value: Any?): Any?
}
