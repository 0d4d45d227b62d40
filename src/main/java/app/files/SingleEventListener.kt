package app.files

import app.drararen.model.BraveroFile

/**
 * One of the per-file actions of the Bravero files list (play, download, copy link); the list's
 * buttons call it with the file of their row.
 */
fun interface SingleEventListener {
    /**
     * A fun interface, so each action can be given as a Kotlin lambda.
     */
    fun onEvent(file: BraveroFile)
}
