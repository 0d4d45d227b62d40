// Stands in for datatransport internal CCT backend request; only the members app code calls.
package cct

import java.net.URL

interface BackendRequest {
    val url: URL
    val apiKey: String?
    val body: Any?
}
