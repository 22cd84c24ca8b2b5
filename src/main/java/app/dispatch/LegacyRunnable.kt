/*
 * Runs one of fifteen numbered tasks, or a fallback for any other code, on a single untyped
 * target. Each case first casts target to the type it expects, so a mismatched code and target
 * fail with ClassCastException. Several cases just forward to one call on that object, while a few
 * carry their own logic. Case 12 polls a print job from the calling thread: it posts TaskRunnable
 * type 17 to the main looper, shares a one-element boolean array that the posted task clears, and
 * reports failures through type 18. Case 14 recreates an activity, wrapping a reflective relaunch
 * with registered lifecycle callbacks and posts of SharedRunnable types 9 and 10.
 */
package app.dispatch

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.F_2
import androidx.lifecycle.m_2

import com.google.android.gms.tasks.TaskCompletionSource

import common.SharedRunnable

import compat.ActivityHelper
import compat.DelayedAction

import engine.EngineInitializer

import fonts.FontCallback

import fragment.EffectsController
import fragment.FragmentState

import handlers.MessageHandler

import io.flutter.plugin.platform.r_2
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

import java.io.InputStream

import org.apache.tika.parser.external.ExternalParser

import printing.PrintJobHandler

import recreation.RecreateCallbacks
import recreation.RecreateHelper

import sink.ForwardingSink

import sync.QueryEngine

/**
 * Runnable that performs one of several small tasks, chosen by [taskType], on [target].
 */
class LegacyRunnable(
    val target: Any?,
    val taskType: Int
) : Runnable {

    // The third argument is accepted but not kept.
    constructor(taskType: Int, target: Any?, extra: Any?) : this(target, taskType)

    /**
     * No result is returned, so any failure inside a case escapes as an exception to whoever runs
     * this runnable.
     */
    override fun run() {
        when (taskType) {
            0 -> {
                val next = target as Map.Entry<*, *>
                (next.key)!!.javaClass
                throw ClassCastException()
            }
            1 -> {
                FlutterFirebasePluginRegistry.a(target as TaskCompletionSource<*>)
            }
            2 -> {
                val controller = target as EffectsController
                controller.applyOperation(null)
            }
            3 -> {
                val fragmentState = target as FragmentState
                val iterator = fragmentState.listeners.iterator()
                if (iterator.hasNext()) {
                    val next = iterator.next()
                    next!!.javaClass
                    throw ClassCastException()
                }
            }
            4 -> {
                val handler = target as MessageHandler
                handler.sendEmptyMessage(1)
            }
            5 -> { // dispatch ON_PAUSE and ON_STOP when the counters allow it
                val owner = target as F_2
                val resumedCounter = owner.b
                val registry = owner.f
                // ON_PAUSE is sent only when the resumed counter is zero, and ON_STOP only when
                // the started counter is zero and the pause flag is set.
                if (resumedCounter == 0) {
                    // owner.c is set here before the next check, so when both counters read zero a
                    // single run dispatches ON_PAUSE and then ON_STOP.
                    owner.c = true
                    registry.e(m_2.ON_PAUSE)
                }
                if (owner.a == 0 && owner.c) {
                    registry.e(m_2.ON_STOP)
                    // owner.d is set only after ON_STOP has actually been dispatched.
                    owner.d = true
                }
            }
            6 -> { // run the pending action once
                val delayedAction = target as DelayedAction
                val runnableToCall = delayedAction.action
                if (runnableToCall != null) {
                    runnableToCall.run()
                    // The action is cleared only after it returns, so a later run does nothing,
                    // while an action that throws stays set and runs again next time.
                    delayedAction.action = null
                }
            }
            7 -> {
                ActivityHelper.runPendingWork(target as ActivityHelper)
            }
            8 -> {
                // The target's delegate must itself be a ForwardingSink, and end of stream is
                // signalled on that inner sink rather than on the target.
                val sink = (target as ForwardingSink).delegate as ForwardingSink
                sink.endOfStream()
            }
            9 -> { // run queued tasks until the queue is empty or a transaction is active
                val engine = target as QueryEngine
                while (true) {
                    val pendingTasks = engine.pendingTasks
                    // The check is repeated before every task, so a task that starts a transaction
                    // halts draining and leaves the rest queued.
                    if (pendingTasks.isEmpty() || engine.activeTransaction != null) {
                        break
                    }
                    pendingTasks[0].runnable.run()
                    // The head is removed only after it has run, so a task that throws stays at
                    // the front of the queue.
                    pendingTasks.removeAt(0)
                }
            }
            10 -> {
                (target as r_2).e(false)
            }
            11 -> {
                ExternalParser.a(target as InputStream)
            }
            12 -> { // poll the print job state on the main thread until it has finished
                val printHandler = target as PrintJobHandler
                try {
                    val waitingForJob = booleanArrayOf(true)
                    // With 200 ms between tries, 3000 tries bound the wait to about 3000 × 200 ms
                    // = 600 seconds.
                    val maxTries = 3000
                    var tries = 0
                    while (waitingForJob[0]) {
                        // A new Handler is made for each post; the type 17 task reads the job
                        // state on the main thread and sets waitingForJob[0] to false once the job
                        // has failed, completed or been canceled.
                        Handler(Looper.getMainLooper()).post(TaskRunnable(17, printHandler, waitingForJob))
                        // The count rises before the check, so the 3000th post throws at once
                        // without waiting for that post to run.
                        if (++tries >= maxTries) {
                            throw Exception("Timeout waiting for the job to finish")
                        }
                        // The flag is read again so that no sleep follows a report that has
                        // already cleared it.
                        if(waitingForJob[0]) {
                            Thread.sleep(200)
                        }
                    }
                    // The job reference is dropped after polling ends; on a failure the report
                    // posted below drops it once it has read it.
                    printHandler.printJob = null
                } catch (e1: Exception) {
                    // Any exception, the timeout included, goes to type 18 on the main thread,
                    // which reports it through the handler's callback.
                    Handler(Looper.getMainLooper()).post(TaskRunnable(18, printHandler, e1))
                }
            }
            13 -> {
                val initializer = target as EngineInitializer
                initializer.loader.jni.prefetchDefaultFontManager()
            }
            14 -> { // recreate the activity, relaunching it through reflection on API 26 and 27
                val activity = target as Activity
                // A finishing activity is left alone, with no recreate at all.
                if (activity.isFinishing) {
                    return
                }

                // Reading the field makes sure the helper's reflective lookups have been done
                val activityThreadClass = RecreateHelper.activityThreadClass
                // From API 28 on, the platform recreate is used with no reflection.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    activity.recreate()
                    return
                }

                // Despite its name, this is true only for API 26 and 27.
                val isAtLeastO = Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1
                // Those two levels need requestRelaunchMethod; without it the plain recreate is
                // used.
                if (isAtLeastO && RecreateHelper.requestRelaunchMethod == null) {
                    activity.recreate()
                    return
                }

                // Levels below 26 also reach here; if neither stop method was resolved, the plain
                // recreate is used.
                if (RecreateHelper.stopActivityMethod == null && RecreateHelper.stopActivityLegacyMethod == null) {
                    activity.recreate()
                    return
                }

                try {
                    // The activity's token and main thread are read reflectively, and a null for
                    // either falls back to recreate.
                    val token = RecreateHelper.tokenField.get(activity)
                    if (token == null) {
                        activity.recreate()
                        return
                    }

                    val mainThread = RecreateHelper.mainThreadField.get(activity)
                    if (mainThread == null) {
                        activity.recreate()
                        return
                    }

                    val application = activity.application
                    val callbacks = RecreateCallbacks(activity)
                    // The callbacks are registered before any relaunch call, and the type 10 post
                    // below uses the same application and callbacks.
                    application.registerActivityLifecycleCallbacks(callbacks)

                    RecreateHelper.mainHandler.post(SharedRunnable(9, callbacks, token))
                    try {
                        if (isAtLeastO) {
                            RecreateHelper.requestRelaunchMethod.invoke(mainThread, token, null, null, 0,
                                false, null, null, false, false)
                        } else {
                            activity.recreate()
                        }
                    } catch (e: Throwable) {
                        // The same type 10 post is queued before rethrowing, so it is posted
                        // whether or not the relaunch call fails.
                        RecreateHelper.mainHandler.post(SharedRunnable(10, application, callbacks))
                        throw e
                    }
                    RecreateHelper.mainHandler.post(SharedRunnable(10, application, callbacks))
                } catch (failure: Throwable) {
                    // Any failure in the reflective path, including a rethrown relaunch error,
                    // ends in the plain recreate.
                    activity.recreate()
                }
            }
            else -> {
                target as FontCallback
                target.javaClass
            }
        }
    }
}
