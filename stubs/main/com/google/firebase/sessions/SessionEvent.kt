// Stands in for firebase-sessions internal session event; only the members app code calls.
package com.google.firebase.sessions

abstract class SessionEvent
