// Stand-in for the Flutter plugin's registry of Firebase plugins, which no registry serves.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.TaskCompletionSource

object FlutterFirebasePluginRegistry {
    /** The registered plugins' re-initialization work. */
    val plugins = mutableListOf<Runnable>()

    /** Runs each plugin's work, then completes [source]; a failure fails it. */
    fun a(source: TaskCompletionSource<*>) {
        try {
            plugins.forEach { it.run() }
            source.setResult(null)
        } catch (e: Exception) {
            source.setException(e)
        }
    }
}
