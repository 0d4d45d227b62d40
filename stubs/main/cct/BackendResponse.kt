// Stands in for datatransport internal CCT backend response; only the members app code calls.
package cct

import java.net.URL

class BackendResponse(val code: Int, val redirectUrl: URL?, val nextRequestMillis: Long)
