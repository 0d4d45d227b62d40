// Stands in for AndroidX internal on-start hook; only the members app code calls.
package launch

interface StartHook {
    fun onStarted()
}
