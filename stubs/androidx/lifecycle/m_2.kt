// Stand-in for the app's shrunk androidx.lifecycle event enum, which no registry serves under this name.
package androidx.lifecycle

enum class m_2 {
    ON_PAUSE,
    ON_STOP
}
