package app.bravero

import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the envelope every Drararen API answer has ({"status": 200, "msg": "OK", "result": ...}).
 * A status other than 200, a body that is not JSON, or a missing result object (when
 * [resultRequired]) gives a failed DrararenCallResult with the message and status; otherwise the data is
 * what [readResult] makes of the result object (an empty object when there is none).
 */
internal fun parseApiEnvelope(
    body: String,
    code: Int,
    resultRequired: Boolean = true,
    readResult: (JSONObject) -> Any?
): DrararenCallResult {
    // An empty body takes the HTTP code as its status, since there is no JSON status to read.
    if (body.isEmpty()) {
        return DrararenCallResult("HTTP error: $code", code)
    }
    val json = try {
        JSONObject(body)
    } catch (e: JSONException) {
        return DrararenCallResult("Invalid response (HTTP $code)", code)
    }
    // A missing status field falls back to the HTTP code, so a 200 answer without one counts as
    // success.
    val status = json.optInt("status", code)
    val msg = json.optString("msg", "")
    if (status != 200) {
        return DrararenCallResult(msg.ifEmpty { "Error $status" }, status)
    }
    val result = json.optJSONObject("result")
    if (result == null && resultRequired) {
        return DrararenCallResult(msg.ifEmpty { "Invalid response" }, status)
    }
    // When result is absent and not required, readResult gets a fresh empty object, never null.
    return DrararenCallResult(status, readResult(result ?: JSONObject()), msg, true)
}
