package app.bravero

/**
 * Reads the answer (body and HTTP code) of a Drararen file download call into a DrararenCallResult.
 * Kind 3: a download ticket, data is a Pair of the ticket and the seconds to wait before using it.
 * Kind 4: the file link asked with that ticket, data is the URL of the file.
 */
class ApiResponseParser(private val kind: Int) : (String, Int) -> DrararenCallResult {
    override fun invoke(body: String, code: Int): DrararenCallResult {
        return when (kind) {
            3 -> {
                val response = parseApiEnvelope(body, code) { result ->
                    val ticket = result.optString("ticket", "")
                    // An empty ticket makes data null, which the check below turns into a failure.
                    // A missing wait_time reads as 0 seconds.
                    if (ticket.isEmpty()) null else Pair(ticket, result.optInt("wait_time", 0))
                }
                // parseApiEnvelope succeeds on a valid envelope even when readResult returns null,
                // so a missing ticket is caught here.
                if (response.success && response.data == null) DrararenCallResult("No ticket in response", response.status) else response
            }
            4 -> {
                val response = parseApiEnvelope(body, code) { result ->
                    result.optString("url", "").ifEmpty { null }
                }
                // Same check for the link: an empty url gives a failed result that keeps the
                // envelope status.
                if (response.success && response.data == null) DrararenCallResult("No file link in response", response.status) else response
            }
            else -> throw IllegalArgumentException("Unknown parser kind: $kind")
        }
    }
}
