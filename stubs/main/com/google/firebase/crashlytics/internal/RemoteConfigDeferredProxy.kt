// Stands in for crashlytics internal remote-config proxy; only the members app code calls.
package com.google.firebase.crashlytics.internal

import com.google.firebase.inject.Provider

abstract class RemoteConfigDeferredProxy {
    companion object {
        @JvmStatic
        fun a(listener: CrashlyticsRemoteConfigListener, provider: Provider<Any?>): Unit = throw RuntimeException("Stub!")
    }
}
