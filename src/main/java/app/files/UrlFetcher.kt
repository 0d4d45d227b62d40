package app.files

import app.bravero.BraveroResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Scrapes a file page in an io dispatcher for the video player.
 */
internal suspend fun urlFetcher(fragment: BraveroFilesFragment, videoUrl: String): BraveroResult = withContext(Dispatchers.IO) {
    // The same scrape is used for playback and always runs off the main thread.
    fragment.scraper.scrape(videoUrl)
}
