package app.ui

import com.quamero.app.MainActivity
import okhttp3.Call
import okhttp3.Response

/**
 * Resolves the redirects of a link (the redirect host's links, before host detection): `invoke()`
 * returns the URL left after redirects. Blocking, so callers run it on the IO dispatcher.
 */
internal typealias RequestDownloadLinkJob = ResolveRedirectCoroutine

/**
 * The same redirect resolution for app links: `run()` returns the URL left after redirects.
 * Blocking, so callers run it on the IO dispatcher.
 */
internal fun resolveRedirectTask(activity: MainActivity, url: String): ResolveRedirectTaskCoroutine =
    ResolveRedirectTaskCoroutine(activity, url)

/**
 * Executes [call]. Kotlin declares no checked exceptions, so the Java coroutine bodies can run the
 * call here although their invokeSuspend may not declare IOException; it still propagates.
 */
fun executeCall(call: Call): Response = call.execute()
