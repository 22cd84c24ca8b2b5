/*
 * Runs TaskRunnable tasks, whose work depends on an integer type together with a target and a
 * param, on the Robolectric main looper and checks what each type does to its target. The
 * thread-factory test instead starts and joins the thread that PriorityThreadFactory creates.
 */
package app.dispatch

import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.StrictMode

import appinstance.AppInstance

import audio.AudioPlugin
import audio.EventEmitter

import com.google.android.gms.tasks.TaskCompletionSource

import compat.CompatSettings
import compat.DelegateImpl

import concurrent.PriorityThreadFactory
import concurrent.ResultFuture

import core.CorePlugin

import fonts.FontCallback

import fragment.DispatchTarget
import fragment.StateObserver

import holder.ResultHolder

import inject.ValueProvider

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

import maps.MapsCodec
import maps.TilePoint
import maps.TileProvider
import maps.TileRequest

import messaging.Messenger

import observers.ValueSource

import org.apache.tika.pipes.async.AsyncProcessor
import org.apache.tika.pipes.pipesiterator.TotalCounter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import pigeon.CallbackApi

import player.PlayerHandler

import shared.InstanceRegistry

import sink.ForwardingSink

import sync.LiveQuery
import sync.QueryEngine
import sync.QuerySpec
import sync.QueryView

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    /**
     * Idling right after posting runs the task inside post, so an exception it throws surfaces
     * here, where assertThrows can catch it.
     */
    private fun post(taskType: Int, target: Any?, param: Any?) {
        Handler(Looper.getMainLooper()).post(TaskRunnable(taskType, target, param))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun providesOnce() {
        var handled: ValueProvider? = null
        val provider = DeferredProvider { handled = it }
        val valueProvider = ValueProvider { "value" }
        // Type 0 sets delegate, hands the provider to handler and clears handler; a second provide
        // then throws IllegalStateException.
        post(0, provider, valueProvider)
        assertSame(valueProvider, provider.delegate)
        assertSame(valueProvider, handled)
        assertNull(provider.handler)
        assertThrows(IllegalStateException::class.java) { post(0, provider, ValueProvider { null }) }
    }

    @Test
    fun addsToLazySet() {
        val set = LazyValueSet()
        val queued = ValueProvider { "queued" }
        // While values is null, the provider is only queued.
        post(1, set, queued)
        assertEquals(setOf(queued), set.pendingProviders)

        set.values = mutableSetOf()
        // Once values exists, type 1 adds the provider's value, not the provider itself.
        post(1, set, ValueProvider { "added" })
        assertEquals(setOf("added"), set.values)
    }

    @Test
    fun runsWithThreadPriority() {
        val policy = StrictMode.ThreadPolicy.Builder().detectDiskReads().build()
        var priority = 0
        var appliedPolicy: StrictMode.ThreadPolicy? = null
        // newThread wraps the body in a TaskRunnable of type 2 with the factory as target, and the
        // body must see the factory's priority and policy.
        val thread = PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND, policy).newThread {
            priority = Process.getThreadPriority(Process.myTid())
            appliedPolicy = StrictMode.getThreadPolicy()
        }
        thread.start()
        thread.join()
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, priority)
        assertEquals(policy.toString(), appliedPolicy.toString())
    }

    @Test
    fun completesFuture() {
        val future = ResultFuture()
        // Type 3 calls the Callable and completes the holder's future with its result.
        post(3, Callable { "result" }, ResultHolder(future))
        assertEquals("result", future.get())

        val failure = IOException("failed")
        val failing = ResultFuture()
        // After the failure the later result is ignored: get still throws ExecutionException whose
        // cause is the original IOException.
        post(3, Callable { throw failure }, ResultHolder(failing))
        post(3, Callable { "late" }, ResultHolder(failing))
        assertSame(failure, assertThrows(ExecutionException::class.java) { failing.get() }.cause)
    }

    @Test
    fun resetsInstanceRegistry() {
        val registry = InstanceRegistry().apply { listeners += Any() }
        InstanceRegistry.instances["app"] = Any()
        val source = TaskCompletionSource<Void>()
        // Type 4 clears the registry's listeners and the shared instances map, and completes the
        // source.
        post(4, registry, source)
        assertTrue(registry.listeners.isEmpty() && InstanceRegistry.instances.isEmpty())
        assertTrue(source.task.isSuccessful)
    }

    @Test
    fun deletesAppInstance() {
        CorePlugin.instanceMap["app"] = AppInstance("app")
        val source = TaskCompletionSource<Void>()
        // Type 5 deletes the named AppInstance and completes the source; an unknown name fails the
        // source with IllegalStateException.
        post(5, "app", source)
        assertFalse("app" in CorePlugin.instanceMap)
        assertTrue(source.task.isSuccessful)

        val unknown = TaskCompletionSource<Void>()
        post(5, "unknown", unknown)
        assertTrue(unknown.task.exception is IllegalStateException)
    }

    @Test
    fun asksForMapTile() {
        val codec = MapsCodec.INSTANCE
        val sent = mutableListOf<Any?>()
        var answer: Any? = listOf("tile")
        // Records the channel and the decoded message, and replies with the encoded answer, or
        // with null when answer is null.
        val messenger = Messenger { channel, message, reply ->
            sent.add(channel)
            sent.add(codec.decode(message))
            reply(answer?.let(codec::encode))
        }
        val request = TileRequest(TileProvider("overlay", CallbackApi(messenger, ".map")), 3)
        post(6, request, TilePoint(1, 2))
        val channel = sent[0] as String
        assertTrue(channel.endsWith("MapsCallbackApi.getTileOverlayTile.map"))
        // The tile point goes through unchanged, but zoom 3 arrives as the Long 3L.
        assertEquals(listOf("overlay", TilePoint(1, 2), 3L), sent[1])
        assertEquals("tile", request.tile)

        answer = null
        val unanswered = TileRequest(request.tileProvider, 3)
        post(6, unanswered, TilePoint(1, 2))
        // A null reply is not a one-element list, so the request gets an error naming the channel.
        assertTrue(unanswered.error!!.message!!.contains(channel))
    }

    @Test
    fun logsEvents() {
        val received = mutableListOf<Any?>()
        val emitter = EventEmitter()
        emitter.sink = object : ForwardingSink(null) {
            override fun success(event: Any?) {
                received += event
            }
        }
        val plugin = AudioPlugin()
        plugin.globalEvents = emitter
        // Type 7 sends through the plugin's globalEvents and type 8 through the player's emitter;
        // EventEmitter adds event audio.onLog to the value map.
        post(7, plugin, "from plugin")
        post(8, PlayerHandler(emitter), "from player")
        assertEquals(listOf(mapOf("value" to "from plugin", "event" to "audio.onLog"),
            mapOf("value" to "from player", "event" to "audio.onLog")), received)

        // Without globalEvents, type 7 is expected to throw UninitializedPropertyAccessException.
        assertThrows(UninitializedPropertyAccessException::class.java) { post(7, AudioPlugin(), "lost") }
    }

    @Test
    fun observesValue() {
        val received = mutableListOf<Any?>()
        // Type 9 should hand the source's current value to the observer once.
        post(9, ValueSource("value"), StateObserver { received += it })
        assertEquals(listOf("value"), received)
    }

    @Test
    fun dispatchesCompatMode() {
        val dispatched = mutableListOf<Runnable>()
        val delegate = DelegateImpl()
        // defaultMode is process-wide, so this value stays set after the test.
        CompatSettings.defaultMode = 2
        // Type 11 dispatches exactly one runnable; the delegate's mode becomes 2 only when that
        // runnable runs.
        post(11, DispatchTarget { dispatched += it }, delegate)
        dispatched.single().run()
        assertEquals(2, delegate.mode)
    }

    @Test
    fun installsQueryView() {
        val steps = mutableListOf<String>()
        val spec = QuerySpec { steps += "update" }
        val view = QueryView({ steps += "prepare" }, null, "key")
        // Type 13 runs the view's prepare before the spec's onUpdate and installs the view on the
        // spec.
        post(13, spec, view)
        assertEquals(listOf("prepare", "update"), steps)
        assertSame(view, spec.view)
    }

    @Test
    fun activatesQuerySpec() {
        val refreshed = mutableListOf<String>()
        val engine = QueryEngine()
        val liveQuery = LiveQuery()
        val active = QuerySpec { refreshed += "active" }
        val spec = QuerySpec { refreshed += "spec" }
        spec.view = QueryView({}, ResultHolder(engine), "key")
        liveQuery.activeSpecs += active
        liveQuery.pendingSpecs += spec
        liveQuery.specsByKey["key"] = spec
        // Type 14 moves spec from pending to active and drops its key, refreshing spec and then
        // the already active spec.
        post(14, liveQuery, spec)
        assertEquals(listOf("spec", "active"), refreshed)
        assertEquals(setOf(active, spec), liveQuery.activeSpecs)
        assertTrue(liveQuery.pendingSpecs.isEmpty() && liveQuery.specsByKey.isEmpty())

        // With the view's engine closed, type 14 leaves the key mapping in place.
        engine.closed = true
        liveQuery.specsByKey["key"] = spec
        post(14, liveQuery, spec)
        assertSame(spec, liveQuery.specsByKey["key"])
    }

    @Test
    fun feedsProcess() {
        val process = ProcessBuilder("cat").start()
        // Type 15 copies the stream into the process's standard input.
        post(15, process, "input".byteInputStream())
        // cat ends only once its standard input is closed
        assertTrue(process.waitFor(10, TimeUnit.SECONDS))
        // cat copies its input to its output, so the output must be "input".
        assertEquals("input", process.inputStream.bufferedReader().readText())
    }

    @Test
    fun startsTotalCount() {
        var started = false
        // Type 16 should start the TotalCounter it is given.
        post(16, AsyncProcessor(), TotalCounter { started = true })
        assertTrue(started)
    }

    @Test
    fun copiesEmbedderStream() {
        val output = ByteArrayOutputStream()
        // Type 19 copies the input stream's bytes into the output stream.
        post(19, "bytes".byteInputStream(), output)
        assertEquals("bytes", output.toString())
    }

    @Test
    fun deliversTypeface() {
        val received = mutableListOf<Typeface>()
        // Type 99 hands the typeface to onTypefaceLoaded.
        post(99, FontCallback { received += it }, Typeface.DEFAULT)
        assertEquals(listOf(Typeface.DEFAULT), received)
    }
}
