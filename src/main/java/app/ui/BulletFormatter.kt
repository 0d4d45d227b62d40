package app.ui

/** Line formatter prefixing a line with a bullet. */
class BulletFormatter : (String) -> String {
    /**
     * An empty line comes out as just the bullet and a space.
     */
    override fun invoke(line: String): String {
        return "• $line"
    }
}
