// Stands in for firebase-encoders internal encoding failure; only the members app code calls.
package com.google.firebase.encoders

class EncodingException(message: String) : RuntimeException(message)
