/*
 * When the watched activity pauses with token set, reads its mMainThread value at once and posts
 * to the main handler a reflective performStopActivity, using the three-argument form when found
 * and the two-argument form otherwise. Its destruction drops the reference, so later pauses of any
 * activity are ignored; the other callbacks do nothing.
 */
package recreation

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Stops [activity] on its main thread once it pauses with [token] set, so that it can be relaunched.
 */
class RecreateCallbacks(private var activity: Activity?) : Application.ActivityLifecycleCallbacks {
    var token: Any? = null

    override fun onActivityPaused(activity: Activity) {
        // Read once so that the check and the posted stop share one token, even if token changes
        // before the post runs.
        val token = token
        if (token == null || activity !== this.activity) {
            return
        }
        val mainThread = RecreateHelper.mainThreadField.get(activity)
        RecreateHelper.mainHandler.post {
            if (RecreateHelper.stopActivityMethod != null) {
                RecreateHelper.stopActivityMethod.invoke(mainThread, token, false, "recreate")
            } else {
                RecreateHelper.stopActivityLegacyMethod.invoke(mainThread, token, false)
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity === this.activity) {
            this.activity = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
