// Stand-in for Tika's ExternalParser: the served Tika lacks these static members.
package org.apache.tika.parser.external

import java.io.InputStream
import java.io.OutputStream

object ExternalParser {
    /** Reads [stream] to its end, dropping the bytes, and closes it. */
    fun a(stream: InputStream) {
        stream.use { it.copyTo(OutputStream.nullOutputStream()) }
    }

    /** Copies [stream] into the process's standard input, then closes that input. */
    fun b(process: Process, stream: InputStream) {
        process.outputStream.use { stream.copyTo(it) }
    }
}
