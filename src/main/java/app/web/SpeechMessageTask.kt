package app.web

import org.json.JSONObject

/** One SpeechMessageBridge message (start, stop or abort of a recognizer), run on the main thread. */
class SpeechMessageTask(
    @JvmField val target: SpeechMessageBridge,
    @JvmField val firstArg: String,
    @JvmField val secondArg: JSONObject?,
    @JvmField val thirdArg: String
) : Runnable {
    override fun run() {
        val bridge = target
        val action = firstArg
        val lang = secondArg
        val callId = thirdArg
        val recognition = bridge.service
        when (action) {
            "start" -> {
                val config = lang ?: JSONObject()
                // A missing config object means every option uses its default.
                // maxAlternatives is clamped to at least 1, so 0 or -3 becomes 1.
                recognition.startRecognizer(
                    callId,
                    false,
                    config.optString("lang", ""),
                    config.optBoolean("continuous", false),
                    config.optBoolean("interimResults", false),
                    Math.max(1, config.optInt("maxAlternatives", 1))
                )
            }
            "stop" -> {
                recognition.stopRecognizer(callId)
            }
            "abort" -> {
                recognition.cancelRecognizer(callId)
            }
            else -> {
                // Unknown actions report an error through the service and never throw.
                recognition.sendError(
                    callId,
                    "audio-capture",
                    "unknown_action",
                    false
                )
            }
        }
    }
}
