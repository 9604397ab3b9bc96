/*
 * Runs one of three preview-sheet actions chosen by kind, each reading its inputs from first,
 * second and third by cast. Kind 13 animates the sheet away and then marks it hidden, 14 shares
 * the file through a FileProvider URI and a chooser, and 15 toggles media playback. Any other kind
 * does nothing, and a value of the wrong type throws ClassCastException.
 */
package app.web

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.util.Log
import android.widget.Toast
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import com.pelnorex.leaguesheet.R
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The file-preview sheet's actions; [kind] selects the body, [first], [second] and [third] hold its
 * captured values.
 */
class PreviewAction(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int,
) : () -> Unit {

    @OptIn(ExperimentalMaterial3Api::class)
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            13 -> {
                val scope = first as CoroutineScope
                val sheetState = second as SheetState
                val visible = third as MutableState<Boolean>
                // The sheet slides away, then stops being shown.
                scope.launch {
                    // hide suspends until the sheet's hide animation ends, so visible turns false
                    // only afterwards, inside the launched coroutine.
                    sheetState.hide()
                    visible.value = false
                }
            }

            14 -> {
                val activity = first as Activity
                val file = second as File
                val mimeType = third as String
                try {
                    // The authority is the package name plus ".provider".
                    val contentUri = FileProvider.getUriForFile(
                        activity, activity.packageName + ".provider", file
                    )
                    val sendIntent = Intent(Intent.ACTION_SEND).apply {
                        type = if (mimeType.isBlank()) "*/*" else mimeType
                        putExtra(Intent.EXTRA_STREAM, contentUri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    // The read grant is set on the chooser as well as on the wrapped intent, so
                    // the chosen app can open the URI.
                    val chooser = Intent.createChooser(sendIntent, null).apply {
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    activity.startActivity(chooser)
                } catch (e: Exception) {
                    Log.e("FilePreview", "share failed", e)
                    Toast.makeText(
                        activity, R.string.download_noapp, Toast.LENGTH_LONG
                    ).show()
                }
            }

            15 -> {
                val isPrepared = first as MutableState<Boolean>
                val isPlaying = second as MutableState<Boolean>
                val player = third as MediaPlayer

                // Nothing happens until prepared. Player errors are swallowed while the flag still
                // flips, so after a failure isPlaying can disagree with the player.
                if (isPrepared.value) {
                    if (isPlaying.value) {
                        runCatching { player.pause() }
                        isPlaying.value = false
                    } else {
                        runCatching { player.start() }
                        isPlaying.value = true
                    }
                }
            }
        }
    }
}
