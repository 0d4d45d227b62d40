// Stands in for datatransport internal CCT transport backend; only the members app code calls.
package cct

import com.google.firebase.encoders.DataEncoder

interface CctBackend {
    val readTimeout: Int
    val encoder: DataEncoder
}
