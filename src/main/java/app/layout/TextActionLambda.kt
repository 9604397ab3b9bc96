package app.layout

import android.content.IntentSender
import org.json.JSONArray
import recognition.RecognizedText
import scanner.ScannerBridge

class TextActionLambda(
    @JvmField val text: String,
    @JvmField val kind: Int,
) : (Any?) -> Any? {

    /**
     * The text is the id passed with every result or error sent.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val writer = p1 as f4.a0_2
                writer.b(f4.w_2.d, text)
                writer.b(f4.w_2.u, 0f)
            }
            1 -> {
                val writer = p1 as f4.a0_2
                writer.b(f4.w_2.k, f4.f_2())
                writer.b(f4.w_2.d, text)
            }
            2 -> {
                val writer = p1 as f4.a0_2
                f4.y_2.a(writer, text)
                f4.y_2.b(writer, 5)
            }
            3 -> {
                val selection = p1 as RecognizedText?
                if (selection == null) {
                    ScannerBridge.sendResult(text, "", JSONArray())
                } else {
                    val payload = ScannerBridge.toPayload(selection)
                    val recognized = payload.first
                    val blocks = payload.second
                    ScannerBridge.sendResult(text, ScannerBridge.formatText(recognized), blocks)
                }
            }
            else -> {
                // A null sender throws inside runCatching, so it is reported through sendError
                // like a failed launch.
                val sender = p1 as IntentSender?
                val launchResult = runCatching {
                    ScannerBridge.scannerLauncher.a(h.g_2(sender!!, null, 0, 0))
                }
                val error = launchResult.exceptionOrNull()
                if (error != null) {
                    // The pending request is cleared before the error is reported. If the
                    // exception has no message, "launch failed" is used.
                    ScannerBridge.pendingRequest = null
                    val message = error.message
                    ScannerBridge.sendError(text, "scanner_failed", message ?: "launch failed")
                }
            }
        }

        return Unit
    }

}
