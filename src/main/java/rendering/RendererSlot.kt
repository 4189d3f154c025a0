/*
 * Holds the current renderer, which is null when none is set.
 */
package rendering

import io.flutter.embedding.engine.renderer.j_2

class RendererSlot {
    var renderer: j_2? = null
}
