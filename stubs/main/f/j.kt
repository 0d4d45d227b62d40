// Stands in for AndroidX activity internal intent-sender request; only the members app code calls.
package f

import android.content.Intent
import android.content.IntentSender

class j(val intentSender: IntentSender, val fillInIntent: Intent?, val flagsMask: Int, val flagsValues: Int)
