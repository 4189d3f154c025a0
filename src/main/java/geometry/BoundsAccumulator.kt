/*
 * Callers must set matrix and bounds before include, because both are lateinit. Each call maps one
 * point and can only widen the four stored extremes.
 */
package geometry

import kotlin.math.max
import kotlin.math.min

/** Widens bounds (minX, maxX, minY, maxY) by points moved through a 4x4 column-major matrix. */
class BoundsAccumulator {
    var isAffine = true
    lateinit var matrix: DoubleArray
    lateinit var bounds: DoubleArray

    fun include(x: Double, y: Double) {
        val m = matrix
        // With isAffine false, w = m[3]x + m[7]y + m[15]: with m[3]=0.1 and x=10, w is 2, which
        // halves that point; a w of 0 yields an infinite or NaN coordinate.
        val w = if (isAffine) 1.0 else m[3] * x + m[7] * y + m[15]
        val tx = (m[0] * x + m[4] * y + m[12]) / w
        val ty = (m[1] * x + m[5] * y + m[13]) / w
        bounds[0] = min(bounds[0], tx)
        bounds[1] = max(bounds[1], tx)
        bounds[2] = min(bounds[2], ty)
        bounds[3] = max(bounds[3], ty)
    }
}
