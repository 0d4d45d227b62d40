package app.bravero

import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the envelope every Drararen API answer has ({"status": 200, "msg": "OK", "result": ...}).
 * A status other than 200, a body that is not JSON, or a missing result object (when
 * [resultRequired]) gives a failed ApiResponse2 with the message and status; otherwise the data is
 * what [readResult] makes of the result object (an empty object when there is none).
 */
internal fun parseApiEnvelope(
    body: String,
    code: Int,
    resultRequired: Boolean = true,
    readResult: (JSONObject) -> Any?
): ApiResponse2 {
    if (body.isEmpty()) {
        return ApiResponse2("HTTP error: $code", code)
    }
    val json = try {
        JSONObject(body)
    } catch (e: JSONException) {
        return ApiResponse2("Invalid response (HTTP $code)", code)
    }
    val status = json.optInt("status", code)
    val msg = json.optString("msg", "")
    if (status != 200) {
        return ApiResponse2(msg.ifEmpty { "Error $status" }, status)
    }
    val result = json.optJSONObject("result")
    if (result == null && resultRequired) {
        return ApiResponse2(msg.ifEmpty { "Invalid response" }, status)
    }
    return ApiResponse2(status, readResult(result ?: JSONObject()), msg, true)
}
