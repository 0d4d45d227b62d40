// Stands in for crashlytics internal remote-config listener; only the members app code calls.
package com.google.firebase.crashlytics.internal

interface CrashlyticsRemoteConfigListener
