/*
 * A single-assignment future: setException stores a Failure through a compare-and-set, under the
 * future's own monitor, that succeeds only while value is still null, and it counts the one-count
 * latch down only when that succeeds. get blocks on the latch, rethrows a Failure as
 * ExecutionException carrying its cause, and turns NULL_VALUE back into null.
 */
package futures

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException

/**
 * Future completed once, with a value or a failure.
 */
open class BaseFuture {
    @Volatile
    var value: Any? = null
    private val done = CountDownLatch(1)

    fun get(): Any? {
        done.await()
        val current = value
        if (current is Failure) {
            throw ExecutionException(current.cause)
        }
        return if (current === NULL_VALUE) null else current
    }

    fun setException(cause: Throwable) {
        if (ATOMIC_HELPER.casValue(this, null, Failure(cause))) {
            complete(this)
        }
    }

    private class Failure(val cause: Throwable)

    class AtomicHelper {
        fun casValue(future: BaseFuture, expect: Any?, update: Any?) = synchronized(future) {
            val matches = future.value === expect
            if (matches) {
                future.value = update
            }
            matches
        }
    }

    companion object {
        val NULL_VALUE = Any()
        val ATOMIC_HELPER = AtomicHelper()

        fun complete(future: BaseFuture) = future.done.countDown()
    }
}
