// Stand-in for Tika's AsyncProcessor: the served Tika lacks this static member.
package org.apache.tika.pipes.async

import org.apache.tika.pipes.pipesiterator.TotalCounter

class AsyncProcessor {
    companion object {
        fun a(processor: AsyncProcessor, counter: TotalCounter) = counter.startTotalCount()
    }
}
