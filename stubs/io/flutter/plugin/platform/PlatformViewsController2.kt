// Stand-in for a UI engine's platform view controller, which is not served here: only the views
// by id that Dispatcher reads.
package io.flutter.plugin.platform

class PlatformViewsController2 {
    val t = HashMap<Int, Any>()
    val n = HashMap<Int, Any>()
}
