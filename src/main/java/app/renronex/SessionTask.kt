package app.renronex

/** Runs one of the [ReconnectingSocket] tasks selected by [kind]. */
class SessionTask(val owner: ReconnectingSocket, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // The flag is cleared before running, so flushQueue can send again.
                owner.sending = false
                owner.flushQueue()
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
                if (owner.autoReconnect) {
                    val state = owner.state
                    // A reconnect happens only when state is neither 1 nor 2. The retry count
                    // restarts from 0.
                    if (state != 2 && state != 1) {
                        owner.reconnectAttempt = 0
                        owner.reconnectFuture?.cancel(false)
                        owner.connect()
                    }
                }
            }
            3 -> {
                // autoReconnect is cleared and the pending reconnect cancelled before closing, so
                // kind 2 no longer connects. The socket is nulled first, so kinds 1 and 4 find
                // nothing to close.
                owner.autoReconnect = false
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
                // Close payload for a clean client-initiated shutdown
                owner.emitClosed(CloseInfo(1001, "client_shutdown", true))
            }
            4 -> {
                val socket = owner.socket
                if (socket != null) {
                    try {
                        socket.cancel()
                    } catch (e: Exception) {
                    }
                }
            }
            5 -> owner.checkConnection()
            else -> owner.connect()
        }
    }

    companion object {
        /**
         * Modes 10 and 12 behave identically: both submit task 2 ahead of task 5.
         */
        @JvmStatic
        fun scheduleTasks(mode: Int, socket: ReconnectingSocket) {
            when (mode) {
                10 -> {
                    socket.scheduler.execute(SessionTask(socket, 2))
                    socket.scheduler.execute(SessionTask(socket, 5))
                }
                11 -> socket.scheduler.execute(SessionTask(socket, 5))
                12 -> {
                    socket.scheduler.execute(SessionTask(socket, 2))
                    socket.scheduler.execute(SessionTask(socket, 5))
                }
                else -> socket.scheduler.execute(SessionTask(socket, 4))
            }
        }
    }
}
