// Stands in for media3 internal SphericalGLSurfaceView surface callback; only the members app code calls.
package merged.media3

import android.graphics.SurfaceTexture

abstract class SphericalGLSurfaceView {
    companion object {
        @JvmStatic
        fun b(view: SphericalGLSurfaceView, texture: SurfaceTexture): Unit = throw RuntimeException("Stub!")
    }
}
