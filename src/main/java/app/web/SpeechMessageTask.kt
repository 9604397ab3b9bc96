/*
 * Turns one bridge message into a SpeechService call chosen by action name. Sessions started here
 * pass emit false, so their events go to window.onSpeechMessage.
 */
package app.web

import org.json.JSONObject

/** One SpeechMessageBridge message (start, stop or abort of a recognizer), run on the main thread. */
class SpeechMessageTask(
    @JvmField val bridge: SpeechMessageBridge,
    @JvmField val action: String,
    @JvmField val config: JSONObject?,
    @JvmField val recognizerId: String
) : Runnable {
    override fun run() {
        val recognition = bridge.service
        // Action names are matched exactly, so "Start" falls to the error branch with code
        // audio-capture and message unknown_action.
        when (action) {
            "start" -> {
                // optString, optBoolean and optInt fall back to the given default when a key is
                // missing or holds an unusable type.
                val options = config ?: JSONObject()
                // A missing config object means every option uses its default.
                // maxAlternatives is clamped to at least 1, so 0 or -3 becomes 1.
                recognition.startRecognizer(
                    recognizerId,
                    false,
                    options.optString("lang", ""),
                    options.optBoolean("continuous", false),
                    options.optBoolean("interimResults", false),
                    Math.max(1, options.optInt("maxAlternatives", 1))
                )
            }
            "stop" -> {
                // Stop and abort for an id with no session do nothing in the service.
                recognition.stopRecognizer(recognizerId)
            }
            "abort" -> {
                recognition.cancelRecognizer(recognizerId)
            }
            else -> {
                // Unknown actions report an error through the service and never throw.
                recognition.sendError(
                    recognizerId,
                    "audio-capture",
                    "unknown_action",
                    false
                )
            }
        }
    }
}
