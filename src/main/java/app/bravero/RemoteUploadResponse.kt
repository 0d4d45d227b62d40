/*
 * Pairs an id with a folderId as a value, compared field by field. The hash is id.hashCode() * 31
 * + folderId.hashCode(), so equal objects always hash alike.
 */
package app.bravero

import helpers.DataClassHelper

class RemoteUploadResponse(
    val id: String,
    val folderId: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is RemoteUploadResponse) {
            return false
        }
        val that = other as RemoteUploadResponse
        if (id != that.id) {
            return false
        }
        if (folderId != that.folderId) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val i = id.hashCode() * 31
        // For id "1" and folderId "2", the hash is 49 * 31 + 50 = 1569.
        return folderId.hashCode() + i
    }

    override fun toString(): String {
        return DataClassHelper.closeToString(
            StringBuilder("RemoteUploadResponse(id=").append(id).append(", folderid="),
            folderId,
            ")"
        )
    }
}
