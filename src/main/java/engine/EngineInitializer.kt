/*
 * Holds a FlutterLoader, given at construction and never replaced.
 */
package engine

import io.flutter.embedding.engine.loader.FlutterLoader

class EngineInitializer(val loader: FlutterLoader)
