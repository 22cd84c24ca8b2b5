// Stand-in for a shrunk class of the Flutter engine, which no registry serves.
package io.flutter.plugin.platform

class r_2 {
    var flag: Boolean? = null

    fun e(flag: Boolean) {
        this.flag = flag
    }
}
