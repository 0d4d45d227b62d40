/*
 * Turns a title into a file name by replacing each character other than letters, digits, dot,
 * underscore and hyphen with an underscore, merging underscore runs and trimming them from both
 * ends.
 */
package com.quamero.app.service

object FileNameUtils {
    fun sanitize(input: String): String {
        val s = input.replace(Regex("[^a-zA-Z0-9._-]"), "_")
        val t = s.replace(Regex("_+"), "_")
        return t.trim('_')
    }
}
