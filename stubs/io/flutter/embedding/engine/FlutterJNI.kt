// Stand-in for the Flutter engine's JNI bridge, which no registry serves: it records what it was asked to do.
package io.flutter.embedding.engine

class FlutterJNI {
    var fontManagerPrefetched = false

    fun prefetchDefaultFontManager() {
        fontManagerPrefetched = true
    }
}
