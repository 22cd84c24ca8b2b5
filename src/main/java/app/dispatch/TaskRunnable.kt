package app.dispatch

import android.graphics.Typeface
import android.print.PrintJobInfo
import android.view.ViewGroup

import appinstance.AppInstance

import audio.AudioPlugin

import collections.MapFactory

import com.google.android.gms.tasks.TaskCompletionSource

import common.MessageChannel

import compat.DelegateImpl
import compat.DispatchRunnable

import concurrent.PriorityThreadFactory
import concurrent.ResultFuture

import fonts.FontCallback

import fragment.DispatchTarget
import fragment.StateObserver
import fragment.TransitionEffect

import futures.BaseFuture

import holder.ResultHolder

import inject.ValueProvider

import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.Callable

import maps.MapsCodec
import maps.TilePoint
import maps.TileRequest

import observers.ValueSource

import org.apache.tika.embedder.ExternalEmbedder
import org.apache.tika.parser.external.ExternalParser
import org.apache.tika.pipes.async.AsyncProcessor
import org.apache.tika.pipes.pipesiterator.TotalCounter

import player.PlayerHandler

import printing.PrintJobHandler

import shared.InstanceRegistry
import shared.TileReply

import sink.ForwardingSink

import sync.LiveQuery
import sync.QueryEngine
import sync.QuerySpec
import sync.QueryView

import tuples.KeyValuePair

/**
 * Runnable that performs one of several small tasks, chosen by [taskType], on [target] and [param].
 */
class TaskRunnable(
    val taskType: Int,
    val target: Any?,
    val param: Any?
) : Runnable {
    override fun run() {
        when (taskType) {
            0 -> { // hand the value provider to a deferred provider exactly once
                val provider = target as DeferredProvider
                val valueProvider = param as ValueProvider
                // Only the first call finds the delegate still EMPTY, so any second call throws
                // before the handler is taken or the delegate replaced.
                if (provider.delegate != DeferredProvider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // The handler is read and cleared under the provider's lock, so only one caller
                // ever gets the non-null handler.
                val handler = synchronized(provider) {
                    val current = provider.handler
                    provider.handler = null
                    provider.delegate = valueProvider
                    current
                }
                // The handler, which must have been set before this runs, is handed the value
                // provider; a null handler throws NullPointerException here.
                handler!!.handle(valueProvider)
            }
            1 -> { // add a provider to the lazy set, or its value once the set is initialized
                val set = target as LazyValueSet
                val valueProvider = param as ValueProvider
                // Providers added before the set is initialized are queued, and later ones have
                // their value read right away; the lock keeps both from racing with
                // initialization.
                synchronized(set) {
                    val current = set.values
                    if (current == null) {
                        set.pendingProviders.add(valueProvider)
                    } else {
                        current.add(valueProvider.get())
                    }
                }
            }
            2 -> { // run with the thread factory's priority and policy
                val factory = target as PriorityThreadFactory
                val runnable = param as Runnable
                // Priority and policy apply to the current thread, so they must be set before the
                // wrapped runnable runs on it.
                android.os.Process.setThreadPriority(factory.threadPriority)
                val policy = factory.threadPolicy
                if (policy != null) {
                    android.os.StrictMode.setThreadPolicy(policy)
                }
                runnable.run()
            }
            3 -> { // complete a future with the result of a callable
                val callable = target as Callable<*>
                val holder = param as ResultHolder
                try {
                    val result = callable.call()
                    val future = holder.target as ResultFuture
                    // A null result is stored as NULL_VALUE, because a null value is what the
                    // compare-and-set below treats as "not yet completed".
                    val value = result ?: BaseFuture.NULL_VALUE
                    // The compare-and-set succeeds only if nothing has completed the future yet,
                    // so a result never overwrites an earlier one and complete runs only once.
                    if (BaseFuture.ATOMIC_HELPER.casValue(future, null, value)) {
                        BaseFuture.complete(future)
                    }
                } catch (e: Exception) {
                    // Any exception from the callable, or from the cast or completion, goes to the
                    // holder instead of propagating.
                    holder.setException(e)
                }
            }
            4 -> { // reset the registry and clear its cached instances
                val source = param as TaskCompletionSource<Void>
                val registry = target as InstanceRegistry
                try {
                    // The registry is reset before its cached instances are cleared; a failure in
                    // either step fails the task instead of throwing.
                    registry.reset()
                    InstanceRegistry.instances.clear()
                    source.setResult(null)
                } catch (e: Exception) {
                    source.setException(e)
                }
            }
            5 -> { // delete the app instance with the given name
                val source = param as TaskCompletionSource<Void>
                try {
                    val instance = AppInstance.getInstance(target as String)
                    try {
                        // An IllegalStateException from delete is swallowed, so the task still
                        // succeeds in that case.
                        instance.delete()
                    } catch (e: IllegalStateException) {
                        // Ignore
                    }
                    source.setResult(null)
                } catch (e: Exception) {
                    // Any other failure, including from getInstance, is passed to the task.
                    source.setException(e)
                }
            }
            6 -> { // request a tile from the maps callback API
                val request = target as TileRequest
                val tileProvider = request.tileProvider
                val api = tileProvider.callbackApi
                // The zoom is sent as a Long, the numeric type the channel codec carries.
                val zoom = request.zoom.toLong()
                // The channel name is the fixed method name plus the API's suffix, so each API
                // instance gets its own channel.
                val channelName = "dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile" + api.channelSuffix
                val channel = MessageChannel(api.messenger, channelName, MapsCodec.INSTANCE, null, 16)
                // Arguments go in the order overlay id, tile point, zoom.
                val arguments = listOf<Any>(tileProvider.tileOverlayId, param as TilePoint, zoom)
                channel.send(ArrayList(arguments), TileReply(request, channelName))
            }
            7 -> { // send a log message through the plugin's global events
                val plugin = target as AudioPlugin
                val globalEvents = plugin.globalEvents
                    ?: throw UninitializedPropertyAccessException("globalEvents")
                globalEvents.emit("audio.onLog", MapFactory.mapOf(arrayOf(KeyValuePair("value", param as String))))
            }
            8 -> { // send a log message through the player's event emitter
                val playerHandler = target as PlayerHandler
                playerHandler.eventEmitter.emit("audio.onLog", MapFactory.mapOf(arrayOf(KeyValuePair("value", param as String))))
            }
            9 -> { // pass the source's value to the observer
                val value = (target as ValueSource).value
                (param as StateObserver).onChanged(value)
            }
            10 -> { // end the container's view transition
                val viewGroup = target as ViewGroup
                val effect = param as TransitionEffect
                viewGroup.endViewTransition(null)
                val info = effect.info
                throw NullPointerException()
            }
            11 -> { // dispatch a new runnable through the target's dispatcher
                val dispatchTarget = target as DispatchTarget
                val delegate = param as DelegateImpl
                val dispatchRunnable = DispatchRunnable(delegate, dispatchTarget)
                dispatchTarget.dispatcher.dispatch(dispatchRunnable)
            }
            12 -> { // forward the value to the wrapped sink
                val sink = (target as ForwardingSink).delegate as ForwardingSink
                sink.success(param)
            }
            13 -> { // prepare and install the new view, then notify
                val querySpec = target as QuerySpec
                val view = param as QueryView
                view.prepare.run()
                querySpec.view = view
                querySpec.onUpdate.run()
            }
            14 -> { // activate a query spec and refresh it along with the previously active ones
                val liveQuery = target as LiveQuery
                val querySpec = param as QuerySpec
                synchronized(liveQuery) {
                    // Active specs are copied before this one is added, so the loop below
                    // refreshes only the specs that were active before.
                    val oldSpecs = HashSet(liveQuery.activeSpecs)
                    liveQuery.pendingSpecs.remove(querySpec)
                    liveQuery.activeSpecs.add(querySpec)
                    val newView = querySpec.view
                    val holder = newView?.holder
                    // The spec's key entry is removed unless the view's engine is already closed.
                    if (newView == null || holder == null || !(holder.target as QueryEngine).isClosed()) {
                        if (querySpec.view?.key() != null) {
                            liveQuery.specsByKey.remove(querySpec.view?.key())
                        }
                    }
                    liveQuery.refresh(querySpec)
                    for (spec in oldSpecs) {
                        liveQuery.refresh(spec)
                    }
                }
            }
            15 -> {
                ExternalParser.b(target as Process, param as InputStream)
            }
            16 -> {
                AsyncProcessor.a(target as AsyncProcessor, param as TotalCounter)
            }
            17 -> { // report the print job's state once it has finished
                val handler = target as PrintJobHandler
                val printJob = handler.printJob
                // A missing print job counts as failed.
                val state = if (printJob == null) PrintJobInfo.STATE_FAILED else printJob.info.state
                val waitingForJob = param as BooleanArray
                val printJobCallback = handler.callback
                when (state) {
                    PrintJobInfo.STATE_FAILED -> {
                        printJobCallback.onResult(handler, false, "Unable to print")
                        // Clearing the flag in any final state ends the polling loop that posted
                        // this task; other states leave it set.
                        waitingForJob[0] = false
                    }

                    PrintJobInfo.STATE_COMPLETED -> {
                        printJobCallback.onResult(handler, true, null)
                        waitingForJob[0] = false
                    }

                    PrintJobInfo.STATE_CANCELED -> {
                        printJobCallback.onResult(handler, false, null)
                        waitingForJob[0] = false
                    }
                }
            }
            18 -> { // report a failure while waiting for the print job
                val printHandler = target as PrintJobHandler
                val printJob = printHandler.printJob
                // Success is reported only if a job exists and has completed.
                val success = printJob != null && printJob.isCompleted
                // The job reference is dropped once the failure has read it.
                printHandler.printJob = null
                val msg = (param as Exception).message
                printHandler.callback.onResult(printHandler, success, msg)
            }
            19 -> {
                ExternalEmbedder.a(target as InputStream, param as OutputStream)
            }
            else -> { // any other task type: deliver the typeface
                val callback = target as FontCallback
                callback.onTypefaceLoaded(param as Typeface)
            }
        }
    }
}
