/*
 * Gives d_2 socket-specific behaviour. k builds the SocketTimeoutException that SocketSink and
 * SocketSource throw, keeping any cause. l closes the socket; it logs any Exception or
 * socket-related AssertionError as a warning and rethrows any other AssertionError.
 */
package net.valroza

import bk.d_2
import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

class SocketTimeout(val socket: Socket) : d_2() {
    public override fun k(cause: IOException?): IOException {
        val ioe = SocketTimeoutException("timeout")
        if (cause != null) {
            ioe.initCause(cause)
        }
        return ioe
    }

    public override fun l() {
        try {
            socket.close()
        } catch (e: Exception) {
            SocketPlatform.logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
        } catch (e: AssertionError) {
            if (SocketPlatform.isSocketAssertionError(e)) {
                SocketPlatform.logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
            } else {
                throw e
            }
        }
    }
}
