// Stands in for emoji2 internal FontRequestMetadataLoader; only the members app code calls.
package e0

import java.util.concurrent.Executor

abstract class m_2 : g_2 {
    /** Lock guarding the loader's state. */
    abstract val g: Any

    /** The executor the font is loaded on. */
    abstract var i: Executor?
}
