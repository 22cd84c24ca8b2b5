// Stand-in for the Flutter engine's loader, which no registry serves.
package io.flutter.embedding.engine.loader

import io.flutter.embedding.engine.FlutterJNI

class FlutterLoader(val jni: FlutterJNI)
