// Stands in for emoji2 internal metadata-loaded callback; only the members app code calls.
package e0

import java.util.concurrent.ThreadPoolExecutor

open class j(val result: com.bumptech.glide.d_2, val executor: ThreadPoolExecutor)
