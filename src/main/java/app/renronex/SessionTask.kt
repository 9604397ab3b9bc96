package app.renronex

import events.SocketEvent

/** Runs one of the [ReconnectingSocket] tasks selected by [kind]. */
class SessionTask(val owner: ReconnectingSocket, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // The flag is cleared before running, so runScheduled can schedule again.
                owner.scheduled = false
                owner.runScheduled()
            }
            1 -> {
                val socket = owner.socket
                if (socket != null) {
                    try {
                        // 1000 is the WebSocket normal-closure code. Close failures are ignored.
                        socket.close(1000, null)
                    } catch (e: Exception) {
                    }
                }
            }
            2 -> {
                if (owner.shouldConnect) {
                    val state = owner.state
                    // A reconnect happens only when state is neither 1 nor 2. The retry count
                    // restarts from 0.
                    if (state != 2 && state != 1) {
                        owner.retryCount = 0
                        owner.reconnectFuture?.cancel(false)
                        owner.connect()
                    }
                }
            }
            3 -> {
                // shouldConnect is cleared and the pending reconnect cancelled before closing, so
                // kind 2 no longer connects. The socket is nulled first, so kinds 1 and 4 find
                // nothing to close.
                owner.shouldConnect = false
                owner.reconnectFuture?.cancel(false)
                owner.state = 3
                val socket = owner.socket
                owner.socket = null
                if (socket != null) {
                    try {
                        socket.close(1000, null)
                    } catch (e: Exception) {
                    }
                }
                owner.dispatch(SocketEvent(14))
            }
            4 -> {
                val socket = owner.socket
                if (socket != null) {
                    try {
                        // A null call throws inside the try and is swallowed.
                        socket.call!!.cancel()
                    } catch (e: Exception) {
                    }
                }
            }
            5 -> owner.checkConnection()
            else -> owner.connect()
        }
    }
}
