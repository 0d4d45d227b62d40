/*
 * Each kind gives parseApiEnvelope a reader that turns the result object into a typed value. The
 * envelope checks status and result first, so a reader runs only on a status-200 answer that has a
 * result object. Missing fields fall back to empty strings or zero instead of failing the call. An
 * unknown kind throws before any parsing.
 */
package app.bravero

import app.drararen.model.DrararenFile
import org.json.JSONObject

/**
 * Reads the answer (body and HTTP code) of a Drararen account call into a DrararenCallResult.
 * Kind 0: the account check, data is an [DrararenAccountInfo]. Kind 1: a folder listing, data is a
 * [FolderListing]. Kind 2: a remote upload, data is a [RemoteUploadResponse].
 */
class SourceOptions(private val kind: Int) : (String, Int) -> DrararenCallResult {
    override fun invoke(body: String, code: Int): DrararenCallResult {
        return when (kind) {
            0 -> parseApiEnvelope(body, code) { result ->
                DrararenAccountInfo(
                    apiId = result.optString("apiid", ""),
                    email = result.optString("email", ""),
                    signupAt = result.optString("signup_at", "")
                )
            }
            1 -> parseApiEnvelope(body, code) { result ->
                val folders = mutableListOf<FolderInfo>()
                val folderArray = result.optJSONArray("folders")
                if (folderArray != null) {
                    for (i in 0 until folderArray.length()) {
                        // Entries that are not JSON objects are skipped, so the list can be
                        // shorter than the array.
                        val folderObj = folderArray.optJSONObject(i) ?: continue
                        // A folder lacking id or name is still listed, with empty strings for the
                        // missing values.
                        folders.add(FolderInfo(folderObj.optString("id", ""), folderObj.optString("name", "")))
                    }
                }
                val files = mutableListOf<DrararenFile>()
                val fileArray = result.optJSONArray("files")
                if (fileArray != null) {
                    for (i in 0 until fileArray.length()) {
                        val fileObj = fileArray.optJSONObject(i) ?: continue
                        // Name, size, dates and downloads default to "" or 0. Link, linkid and
                        // convert stay null when absent or JSON null, so callers must handle null
                        // for those three.
                        files.add(
                            DrararenFile(
                                name = fileObj.optString("name", ""),
                                size = fileObj.optLong("size", 0L),
                                link = optNullableString(fileObj, "link"),
                                createdAt = fileObj.optLong("created_at", 0L),
                                downloads = fileObj.optInt("downloads", 0),
                                linkId = optNullableString(fileObj, "linkid"),
                                convert = optNullableString(fileObj, "convert")
                            )
                        )
                    }
                }
                // When neither array is present, as in {"result":{}}, this gives a listing with
                // both lists empty.
                FolderListing(folders, files)
            }
            // Both ids are read as strings and are empty when the server omits them.
            2 -> parseApiEnvelope(body, code) { result ->
                RemoteUploadResponse(result.optString("id", ""), result.optString("folderid", ""))
            }
            else -> throw IllegalArgumentException("Unknown parser kind: $kind")
        }
    }

    /** The string under [name], or null when it is missing or JSON null. */
    private fun optNullableString(obj: JSONObject, name: String): String? =
        if (obj.isNull(name)) null else obj.optString(name)
}
