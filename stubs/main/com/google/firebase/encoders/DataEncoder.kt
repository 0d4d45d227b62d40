// Stands in for firebase-encoders internal data encoder; only the members app code calls.
package com.google.firebase.encoders

import java.io.IOException
import java.io.Writer

interface DataEncoder {
    @Throws(IOException::class)
    fun encode(obj: Any?, writer: Writer)
}
