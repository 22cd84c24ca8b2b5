package printing

import android.print.PrintJob

/**
 * Waits for [printJob] to finish and reports how it ended to [callback].
 */
class PrintJobHandler(val callback: Callback) {
    /**
     * Cleared when the wait ends. A null job is reported as failure "Unable to print".
     */
    var printJob: PrintJob? = null

    fun interface Callback {
        fun onResult(handler: PrintJobHandler, success: Boolean, message: String?)
    }
}
