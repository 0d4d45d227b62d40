package app.ui

import app.bravero.BraveroResult
import app.bravero.BraveroScraper

/** Runs [extractor] on the Bravero page at [pageUrl] and returns its result. */
internal class BraveroPageFetch(
    private val extractor : BraveroScraper,
    private val pageUrl   : String
) {
    /**
     * Suspends until the scrape finishes; callers wrap it in the IO dispatcher.
     */
    suspend fun run(): BraveroResult = extractor.scrape(pageUrl)
}
