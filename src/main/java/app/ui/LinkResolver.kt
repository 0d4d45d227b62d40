/*
 * Scrapes the URL the shared reference holds when called, not when the reference was made.
 */
package app.ui

import app.bravero.BraveroResult
import app.bravero.BraveroScraper
import kotlin.jvm.internal.Ref

suspend fun resolveLink(
    scraper: BraveroScraper,
    ref: Ref.ObjectRef<String>
): BraveroResult {
    val url: String = ref.element
    return scraper.scrape(url)
}
