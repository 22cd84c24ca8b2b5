package concurrent

import android.os.StrictMode

import app.dispatch.TaskRunnable

import java.util.concurrent.ThreadFactory

/**
 * Thread factory whose threads run with [threadPriority] and [threadPolicy].
 */
class PriorityThreadFactory(
    val threadPriority: Int,
    val threadPolicy: StrictMode.ThreadPolicy?
) : ThreadFactory {
    /**
     * In the test, the task-2 wrapper applies the priority and policy inside the new thread before
     * running r.
     */
    override fun newThread(r: Runnable) = Thread(TaskRunnable(2, this, r))
}
