package app.files

import app.bravero.BraveroResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Scrapes a file page in an io dispatcher.
 */
internal suspend fun pageFetcher(fragment: BraveroFilesFragment, videoUrl: String): BraveroResult = withContext(Dispatchers.IO) {
    // The page scrape runs on the IO dispatcher before the download starts.
    fragment.scraper.scrape(videoUrl)
}
