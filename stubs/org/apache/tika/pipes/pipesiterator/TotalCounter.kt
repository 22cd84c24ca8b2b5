// Stand-in for Tika's TotalCounter, kept out with the rest of the served Tika.
package org.apache.tika.pipes.pipesiterator

/**
 * Unlike Tika's TotalCounter, this stub has no getTotalCount.
 */
fun interface TotalCounter {
    fun startTotalCount()
}
