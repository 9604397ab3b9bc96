/*
 * Reads from a socket's InputStream straight into the tail segment of an f_2. On close it shuts
 * down only the input half, or closes the socket once SocketSink has marked the output half too.
 * Reads and close use the same timeout wrapping as SocketSink, with i() before each call, j()
 * after it, and k() supplying the SocketTimeoutException. Both classes share connection.state, and
 * each sets its own bit with compareAndSet.
 */
package net.valroza

import app.bridge.Connection
import bk.f_2
import bk.r_2
import bk.v_2
import bk.x_2
import java.io.IOException
import java.io.InputStream
import java.net.Socket
import java.util.concurrent.atomic.AtomicInteger

class SocketSource(val connection: Connection) : v_2 {
    val input: InputStream
    val timeout = SocketTimeout(connection.socket as Socket)

    init {
        val socket = connection.socket as Socket
        input = socket.getInputStream()
    }

    override fun V(
        byteCount: Long,
        sink: f_2,
    ): Long {
        // A zero request returns before the timeout or sink is touched, so no tail segment is
        // taken.
        if (byteCount == 0L) return 0L
        timeout.f()
        val tail = sink.E(1)
        // Reads at most byteCount and the free room in the tail segment, 8192 - c.
        // With c = 8000, up to 192 bytes are read.
        val maxToCopy = minOf(byteCount, (8192 - tail.c).toLong()).toInt()

        val bytesRead =
            try {
                var throwOnTimeout = false
                timeout.i()
                try {
                    input.read(tail.a, tail.c, maxToCopy).also { throwOnTimeout = true }
                } catch (e: IOException) {
                    throw if (timeout.j()) timeout.k(e) else e
                } finally {
                    if (timeout.j() && throwOnTimeout) throw timeout.k(null)
                }
            } catch (e: AssertionError) {
                if (SocketPlatform.isSocketAssertionError(e)) throw IOException(e)
                throw e
            }

        // At end of stream, a tail that holds no bytes (b == c) is detached through tail.a() and
        // passed to r_2.a. The method then returns -1 with Y unchanged.
        if (bytesRead == -1) {
            if (tail.b == tail.c) {
                sink.X = tail.a()
                r_2.a(tail)
            }
            return -1
        }
        // c and Y grow by the count actually read, which can be smaller than maxToCopy.
        tail.c += bytesRead
        sink.Y += bytesRead.toLong()
        return bytesRead.toLong()
    }

    override fun a(): x_2 = timeout

    /**
     * Same as SocketSink.close, but for bit 2. State 0 becomes 2 and only the input is shut down;
     * state 1 becomes 3 and the socket closes. If bit 2 is already set, close returns. Unlike the
     * sink, there is nothing to flush first.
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
                if (curState and (1 shl 1) != 0) {
                    newState = 0
                } else {
                    newState = curState or (1 shl 1)
                    if (!state.compareAndSet(curState, newState)) continue
                }

                if (newState == 0) return // Input was already shut down.
                if (newState == 3) {
                    // Both sides are shut down now.
                    socket.close()
                    break
                }

                if (socket.isClosed || socket.isInputShutdown) return

                try {
                    socket.shutdownInput()
                } catch (e: UnsupportedOperationException) {
                    // Fall back to closing the stream when shutdownInput() is unsupported.
                    input.close()
                    break
                }
                break
            }
            // The early returns skip this line, so a timeout is raised only after a completed
            // shutdown or close.
            throwOnTimeout = true
        } catch (e: IOException) {
            throw if (timeout.j()) timeout.k(e) else e
        } finally {
            if (timeout.j() && throwOnTimeout) throw timeout.k(null)
        }
    }

    override fun toString() = "source(${connection.socket})"
}
