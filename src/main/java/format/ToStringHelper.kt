package format

/** Ends a toString with an Int value and the closing text. */
object ToStringHelper {

    /**
     * Example: a builder holding "Item(count=", value 3 and suffix ")" yield "Item(count=3)".
     */
    @JvmStatic
    fun closeWithInt(builder: StringBuilder, value: Int, suffix: String): String =
        builder.append(value).append(suffix).toString()
}
