// Stand-in for Tika's ExternalEmbedder: the served Tika lacks this static member.
package org.apache.tika.embedder

import java.io.InputStream
import java.io.OutputStream

object ExternalEmbedder {
    fun a(input: InputStream, output: OutputStream) {
        input.copyTo(output)
    }
}
