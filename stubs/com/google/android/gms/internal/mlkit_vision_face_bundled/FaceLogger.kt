// Stand-in for a face-detection library's logger parts, which are not served here: each keeps
// what it is given.
package com.google.android.gms.internal.mlkit_vision_face_bundled

import android.content.Context
import detection.ContextSource

class wf

class xf(val context: Context, val options: wf, val type: Int)

class zf(val context: Context, val source: ContextSource, val logger: xf)
