/*
 * Process-wide map from name to AppInstance, which AppInstance reads and removes from.
 */
package core

import appinstance.AppInstance

object CorePlugin {
    val instanceMap = HashMap<String, AppInstance>()
}
