package helpers

/** Small helpers for the equals/hashCode/toString of the data classes. */
object DataClassHelper {

    /** Adds the string's hash to [hash], then multiplies by [multiplier]. */
    @JvmStatic
    fun mixHash(hash: Int, multiplier: Int, value: String?): Int = (hash + (value?.hashCode() ?: 0)) * multiplier

    /** Appends the last value and the closing text, and returns the whole string. */
    @JvmStatic
    fun closeToString(builder: StringBuilder, value: Any?, suffix: String): String =
        builder.append(value).append(suffix).toString()
}
