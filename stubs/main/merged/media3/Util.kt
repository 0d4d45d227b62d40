// Stands in for media3 internal Util future-transfer callback; only the members app code calls.
package merged.media3

object Util {
    @JvmStatic
    fun b(target: I2.E_2, source: I2.y_2): Unit = throw RuntimeException("Stub!")
}
