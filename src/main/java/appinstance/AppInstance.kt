/*
 * Looks up and removes instances by name in CorePlugin.instanceMap; getInstance and delete throw
 * IllegalStateException when the name has no entry.
 */
package appinstance

import core.CorePlugin

/**
 * App instance kept by name in [CorePlugin.instanceMap].
 */
class AppInstance(val name: String) {
    fun delete() {
        check(CorePlugin.instanceMap.remove(name) != null) { "AppInstance $name was already deleted" }
    }

    companion object {
        fun getInstance(name: String) =
            CorePlugin.instanceMap[name] ?: throw IllegalStateException("AppInstance $name doesn't exist")
    }
}
