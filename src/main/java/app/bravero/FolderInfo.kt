/*
 * Pairs a folder id with a name as a value. Two instances are equal only when both strings match,
 * and the hash combines the same two strings, so it agrees with equals.
 */
package app.bravero

import helpers.DataClassHelper

class FolderInfo(
    val id: String,
    val name: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is FolderInfo) {
            return false
        }
        val that = other as FolderInfo
        if (id != that.id) {
            return false
        }
        if (name != that.name) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // For id "a" and name "b", the hash is 97 * 31 + 98 = 3105.
        val i = id.hashCode() * 31
        return name.hashCode() + i
    }

    override fun toString(): String {
        return DataClassHelper.closeToString(
            StringBuilder("FolderInfo(id=").append(
                id
            ).append(", name="),
            name,
            ")"
        )
    }
}
