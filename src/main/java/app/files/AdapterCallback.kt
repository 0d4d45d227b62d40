package app.files

/**
 * Callback an adapter row hands its item to: FileListAdapter calls one with the folder that was
 * tapped and one per file action with the file.
 */
fun interface AdapterCallback<T> {
    /**
     * A fun interface, so a Kotlin lambda can be given wherever a callback is expected.
     */
    fun invoke(item: T)
}
