// Stands in for crashlytics internal native-component proxy; only the members app code calls.
package com.google.firebase.crashlytics.internal

import com.google.firebase.inject.Provider

abstract class CrashlyticsNativeComponentDeferredProxy {
    companion object {
        @JvmStatic
        fun b(proxy: CrashlyticsNativeComponentDeferredProxy, provider: Provider<Any?>): Unit = throw RuntimeException("Stub!")
    }
}
