package app.layout

import android.content.IntentSender
import org.json.JSONArray
import recognition.RecognizedText
import scanner.ScannerBridge

class SettingsSyncAction(
    @JvmField val text: String,
    @JvmField val kind: Int,
) : (Any?) -> Any? {

    /**
     * The text is the id passed with every result or error sent.
     */
    override fun invoke(p1: Any?): Any? {
        val entry = text
        when (kind) {
            0 -> {
                val writer = p1 as f4.a0_2
                writer.b(f4.w_2.d, entry)
                writer.b(f4.w_2.u, 0f)
            }
            1 -> {
                val writer = p1 as f4.a0_2
                writer.b(f4.w_2.k, f4.f_2())
                writer.b(f4.w_2.d, entry)
            }
            2 -> {
                val writer = p1 as f4.a0_2
                f4.y_2.a(writer, entry)
                f4.y_2.b(writer, 5)
            }
            3 -> {
                val selection = p1 as RecognizedText?
                if (selection == null) {
                    ScannerBridge.sendResult(entry, "", JSONArray())
                } else {
                    val selectedPath = ScannerBridge.toPayload(selection)
                    val recognized = selectedPath.first
                    val blocks = selectedPath.second
                    ScannerBridge.sendResult(entry, ScannerBridge.formatText(recognized), blocks)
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
                    ScannerBridge.sendError(entry, "scanner_failed", message ?: "launch failed")
                }
            }
        }

        return Unit
    }

}
