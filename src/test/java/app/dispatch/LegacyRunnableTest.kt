/*
 * Runs LegacyRunnable tasks, each chosen by an integer type and given one target, by posting them
 * to the Robolectric main looper and idling it, then checks their side effects. The print-job test
 * instead runs its task on a separate thread and keeps idling the main looper until that thread
 * ends.
 */
package app.dispatch

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.print.PrintJob
import android.print.PrintJobInfo
import android.print.PrintManager

import androidx.lifecycle.F_2
import androidx.lifecycle.m_2

import com.google.android.gms.tasks.TaskCompletionSource

import compat.ActivityHelper
import compat.DelayedAction

import engine.EngineInitializer

import fragment.EffectsController

import handlers.MessageHandler

import io.flutter.embedding.engine.FlutterJNI
import io.flutter.embedding.engine.loader.FlutterLoader
import io.flutter.plugin.platform.r_2
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

import java.io.ByteArrayInputStream

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import printing.PrintJobHandler

import sink.ForwardingSink

import sync.QueryEngine

import tasks.QueuedTask

@RunWith(RobolectricTestRunner::class)
class LegacyRunnableTest {
    /**
     * Idling straight after posting makes the task run before post returns, so assertions can
     * follow at once.
     */
    private fun post(task: Runnable) {
        Handler(Looper.getMainLooper()).post(task)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun reinitializesFirebasePlugins() {
        val ran = mutableListOf<Int>()
        // plugins is a shared list, so the failing plugin below is appended after these two.
        FlutterFirebasePluginRegistry.plugins += listOf(Runnable { ran += 1 }, Runnable { ran += 2 })
        val source = TaskCompletionSource<Void>()
        // Type 1 is expected to run every registered plugin in order and then complete the source.
        post(LegacyRunnable(source, 1))
        assertEquals(listOf(1, 2), ran)
        assertTrue(source.task.isSuccessful)

        val failure = IllegalStateException("plugin failed")
        FlutterFirebasePluginRegistry.plugins += Runnable { throw failure }
        val failing = TaskCompletionSource<Void>()
        post(LegacyRunnable(failing, 1))
        // The task's exception must be the plugin's own exception, not a wrapper around it.
        assertSame(failure, failing.task.exception)
    }

    @Test
    fun appliesPendingEffects() {
        val ran = mutableListOf<Int>()
        val controller = EffectsController()
        controller.pendingOperations += listOf(Runnable { ran += 1 }, Runnable { ran += 2 })
        // Type 2 should run the pending operations in order and empty the list, as
        // applyOperation(null) does.
        post(LegacyRunnable(controller, 2))
        assertEquals(listOf(1, 2), ran)
        assertTrue(controller.pendingOperations.isEmpty())
    }

    @Test
    fun wakesHandler() {
        val received = mutableListOf<Int>()
        // The callback records each message's what; type 4 should deliver exactly one message,
        // with what 1.
        post(LegacyRunnable(MessageHandler(Looper.getMainLooper()) { received += it.what; true }, 4))
        assertEquals(listOf(1), received)
    }

    @Test
    fun dispatchesProcessPauseAndStop() {
        // With c and d false, type 5 should dispatch ON_PAUSE then ON_STOP to registry f and set
        // both flags true.
        val owner = F_2().apply { c = false; d = false }
        post(LegacyRunnable(owner, 5))
        assertEquals(listOf(m_2.ON_PAUSE, m_2.ON_STOP), owner.f.events)
        assertTrue(owner.c && owner.d)

        // With a and b both 1, type 5 dispatches nothing.
        val busy = F_2().apply { a = 1; b = 1 }
        post(LegacyRunnable(busy, 5))
        assertTrue(busy.f.events.isEmpty())
    }

    @Test
    fun runsDelayedActionOnce() {
        var runs = 0
        val delayedAction = DelayedAction { runs++ }
        post(LegacyRunnable(delayedAction, 6))
        // The second post finds action null, so the Runnable runs only once.
        post(LegacyRunnable(delayedAction, 6))
        assertEquals(1, runs)
        assertNull(delayedAction.action)
    }

    @Test
    fun runsPendingWork() {
        val ran = mutableListOf<Int>()
        val helper = ActivityHelper()
        helper.pendingWork += listOf(Runnable { ran += 1 }, Runnable { ran += 2 })
        // Type 7 should drain pendingWork in order, as runPendingWork does.
        post(LegacyRunnable(helper, 7))
        assertEquals(listOf(1, 2), ran)
        assertTrue(helper.pendingWork.isEmpty())
    }

    @Test
    fun forwardsToWrappedSink() {
        val received = mutableListOf<Any?>()
        val appSink = object : ForwardingSink(null) {
            override fun success(event: Any?) {
                received += event
            }

            override fun endOfStream() {
                received += "end of stream"
            }
        }
        // Both tasks go through a ForwardingSink wrapping appSink, so the event and the end of
        // stream reach appSink's overrides.
        post(TaskRunnable(12, ForwardingSink(appSink), "value"))
        post(LegacyRunnable(ForwardingSink(appSink), 8))
        assertEquals(listOf("value", "end of stream"), received)
    }

    @Test
    fun runsQueuedTasksUntilTransaction() {
        val ran = mutableListOf<Int>()
        val engine = QueryEngine()
        val last = QueuedTask { ran += 3 }
        // The second task sets a transaction, so type 9 must stop before the third task and leave
        // it queued.
        engine.pendingTasks += listOf(QueuedTask { ran += 1 }, QueuedTask { ran += 2; engine.activeTransaction = Any() }, last)
        post(LegacyRunnable(engine, 9))
        assertEquals(listOf(1, 2), ran)
        assertEquals(listOf(last), engine.pendingTasks)
    }

    @Test
    fun clearsPlatformFlag() {
        val platform = r_2()
        // flag starts null, so reading false shows that type 10 set it.
        post(LegacyRunnable(platform, 10))
        assertEquals(false, platform.flag)
    }

    @Test
    fun drainsParserStream() {
        var closed = false
        // The stream holds 10000 bytes and records close; type 11 must read all of them and close
        // it.
        val stream = object : ByteArrayInputStream(ByteArray(10000)) {
            override fun close() {
                closed = true
            }
        }
        post(LegacyRunnable(stream, 11))
        assertEquals(0, stream.available())
        assertTrue(closed)
    }

    @Test
    fun waitsForPrintJob() {
        val results = mutableListOf<Pair<Boolean, String?>>()
        fun waitFor(printJob: PrintJob?): PrintJobHandler {
            val handler = PrintJobHandler { _, success, message -> results += success to message }
            handler.printJob = printJob
            // Type 12 runs on its own thread while the main looper is idled every 10 ms, so
            // anything it posts there can run.
            val poller = Thread(LegacyRunnable(handler, 12)).apply { start() }
            while (poller.isAlive) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            assertNull(handler.printJob)
            return handler
        }
        waitFor(printJob(PrintJobInfo.STATE_COMPLETED))
        waitFor(printJob(PrintJobInfo.STATE_CANCELED))
        // Completed reports success, canceled reports failure, and a null job reports failure with
        // "Unable to print"; type 18 then reports failure with its exception's message.
        post(TaskRunnable(18, waitFor(null), Exception("Timeout")))
        assertEquals(listOf(true to null, false to null, false to "Unable to print", false to "Timeout"), results)
    }

    private fun printJob(state: Int): PrintJob {
        // Both objects are built through accessible constructors, so the job reports the given
        // state; its PrintManager is null.
        val info = PrintJobInfo::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        PrintJobInfo::class.java.getMethod("setState", Int::class.java).invoke(info, state)
        return PrintJob::class.java.getDeclaredConstructor(PrintJobInfo::class.java, PrintManager::class.java)
            .apply { isAccessible = true }.newInstance(info, null)
    }

    @Test
    fun prefetchesFonts() {
        val jni = FlutterJNI()
        // Type 13 should ask the loader's JNI bridge to prefetch the default font manager.
        post(LegacyRunnable(EngineInitializer(FlutterLoader(jni)), 13))
        assertTrue(jni.fontManagerPrefetched)
    }

    @Test
    fun recreatesActivity() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        // Type 14 should destroy a live activity and leave the controller holding a new instance.
        post(LegacyRunnable(activity, 14))
        assertTrue(activity.isDestroyed)
        assertNotSame(activity, controller.get())

        val finishing = controller.get().apply { finish() }
        // A finishing activity is left as it is: same instance, not destroyed.
        post(LegacyRunnable(finishing, 14))
        assertSame(finishing, controller.get())
        assertFalse(finishing.isDestroyed)
    }
}
