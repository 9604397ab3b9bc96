/*
 * Writes buffered data to a socket's OutputStream. On close it shuts down only the output half, or
 * closes the whole socket when the input half is already marked closed. Each blocking call is
 * wrapped by timeout.i() before it and timeout.j() after it; when j() reports true, the thrown
 * error is the SocketTimeoutException built by timeout.k. The connection's AtomicInteger state is
 * shared with SocketSource, which sets the other bit, so whichever close runs second closes the
 * socket.
 */
package net.valroza

import app.bridge.Connection
import bk.b_2
import bk.f_2
import bk.r_2
import bk.t_2
import bk.x_2
import java.io.IOException
import java.io.OutputStream
import java.net.Socket
import java.util.concurrent.atomic.AtomicInteger

class SocketSink(val connection: Connection) : t_2 {
    val out: OutputStream
    val timeout = SocketTimeout(connection.socket as Socket)

    init {
        val socket = connection.socket as Socket
        out = socket.getOutputStream()
    }

    override fun a(): x_2 = timeout

    /**
     * Sets bit 1 with compareAndSet and loops if SocketSource changes the state between get and
     * set. From state 0, the result is 1 and only the output is flushed and shut down, so the peer
     * sees end of stream while reading still works. From state 2 the result is 3 and the socket
     * closes. With bit 1 already set, close returns.
     */
    override fun close() {
        var throwOnTimeout = false
        timeout.i()
        try {
            // Bit 1 marks the output side as shut down, bit 2 the input side; 3 means both.
            val state = connection.state as AtomicInteger
            val socket = connection.socket as Socket
            while (true) {
                val curState = state.get()
                val newState: Int
                if (curState and (1 shl 0) != 0) {
                    newState = 0
                } else {
                    newState = curState or (1 shl 0)
                    if (!state.compareAndSet(curState, newState)) continue
                }

                if (newState == 0) return // Output was already shut down.
                if (newState == 3) {
                    // Both sides are shut down now.
                    socket.close()
                    break
                }

                // A socket that was closed elsewhere, or whose output is already shut down,
                // returns without flushing.
                if (socket.isClosed || socket.isOutputShutdown) return

                out.flush()
                try {
                    socket.shutdownOutput()
                } catch (e: UnsupportedOperationException) {
                    // Fall back to closing the stream when shutdownOutput() is unsupported.
                    out.close()
                    break
                }
                break
            }
            // Set only when the loop ends by break. The early returns skip it, so the finally
            // turns a timeout into an exception only after a completed shutdown or close.
            throwOnTimeout = true
        } catch (e: IOException) {
            throw if (timeout.j()) timeout.k(e) else e
        } finally {
            if (timeout.j() && throwOnTimeout) throw timeout.k(null)
        }
    }

    /**
     * Uses the same timeout wrapping as close, around a single out.flush().
     */
    override fun flush() {
        var throwOnTimeout = false
        timeout.i()
        try {
            out.flush()
            throwOnTimeout = true
        } catch (e: IOException) {
            throw if (timeout.j()) timeout.k(e) else e
        } finally {
            if (timeout.j() && throwOnTimeout) throw timeout.k(null)
        }
    }

    /**
     * Writes byteCount bytes from the front of source, one segment at a time, with timeout.f()
     * before each chunk. Example: with head.b = 100, head.c = 8192 and byteCount = 10000, the
     * first chunk is 8092 bytes and the remaining 1908 come from the next head. A drained head is
     * replaced by head.a() and passed to r_2.a.
     */
    override fun m0(byteCount: Long, source: f_2) {
        var byteCount = byteCount
        b_2.d(source.Y, 0L, byteCount)
        while (byteCount > 0L) {
            timeout.f()
            val head = source.X!!
            val toWrite = minOf(byteCount, (head.c - head.b).toLong()).toInt()

            var throwOnTimeout = false
            timeout.i()
            try {
                out.write(head.a, head.b, toWrite)
                throwOnTimeout = true
            } catch (e: IOException) {
                throw if (timeout.j()) timeout.k(e) else e
            } finally {
                if (timeout.j() && throwOnTimeout) throw timeout.k(null)
            }

            head.b += toWrite
            byteCount -= toWrite.toLong()
            source.Y -= toWrite.toLong()

            if (head.b == head.c) {
                source.X = head.a()
                r_2.a(head)
            }
        }
    }

    override fun toString() = "sink(${connection.socket})"
}
