/*
 * Receives a renderer to use and a request to drop the current one.
 */
package rendering

import io.flutter.embedding.engine.renderer.j_2

interface RendererListener {
    fun setRenderer(b: j_2)
    fun clearListener()
}
