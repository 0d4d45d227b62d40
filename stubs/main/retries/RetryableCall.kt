// Stands in for datatransport internal retryable call; only the members app code calls.
package retries

import cct.BackendResponse
import java.io.IOException

interface RetryableCall {
    @Throws(IOException::class)
    fun send(request: Any?): BackendResponse
}
