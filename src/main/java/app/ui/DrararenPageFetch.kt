package app.ui

import app.bravero.BraveroResult
import app.bravero.BraveroScraper

/** Runs [extractor] on the Bravero page at [pageUrl] and returns its result. */
internal class DrararenPageFetch(
    private val extractor : BraveroScraper,
    private val pageUrl    : String
) {
    /**
     * Uses the Bravero scraper despite the class name; callers run it on IO.
     */
    suspend fun run(): BraveroResult = extractor.scrape(pageUrl)
}
