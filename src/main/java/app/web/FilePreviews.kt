/*
 * Draws each kind of preview inside the sheet: PDF pages in a pager, zoomable images, CSV tables,
 * audio playback and plain text. Loading happens in produceState or remember keyed by the file, so
 * a new file restarts the work. For the PDF renderer and the MediaPlayer, a DisposableEffect
 * releases the old resource. Images and PDF pages share zoomable, whose scale and offset states
 * are written by the touch handlers and read only in the graphics layer.
 */
package app.web

import android.media.MediaPlayer
import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.pelnorex.leaguesheet.R
import java.io.File
import kotlinx.coroutines.delay

/** The previews FileRenderFunction picks from, one per PreviewType. */
object FilePreviews {
    @JvmField
    val imageExtensions: Set<String> = setOf("png", "jpg", "jpeg", "gif", "webp", "bmp", "heic", "heif")

    /** PDF pages in a pager with previous / next and "page / pages"; pinch or double-tap zooms a page. */
    @Composable
    @JvmStatic
    fun pdfPreview(file: File, modifier: Modifier) {
        // Opening the renderer can throw; runCatching turns that into null, which shows the
        // unreadable message below.
        val renderer = remember(file) { runCatching { PdfPageRenderer(file) }.getOrNull() }
        // Registered before the early return, so the renderer is closed when the file changes or
        // the preview leaves; a null renderer has nothing to close.
        DisposableEffect(renderer) { onDispose { renderer?.close() } }
        if (renderer == null) {
            Text(stringResource(R.string.fileviewer_unreadable), modifier.padding(16.dp))
            return
        }
        val pager = rememberPagerState { renderer.pageCount }
        val scope = rememberCoroutineScope()
        // Pages are rendered at the screen width in pixels, capped at 2048. A 411 dp screen at
        // density 2.625 asks for 1079 px, and a 500 dp screen at density 6 asks for 2048.
        val width = with(LocalDensity.current) { LocalConfiguration.current.screenWidthDp.dp.roundToPx() }
        Column(modifier) {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                // Each button is enabled only while the pager can move that way, so previous is
                // off on the first page and next is off on the last.
                TextButton(onClick = { StateCheckFunction(pager, scope, 1).invoke() }, enabled = pager.canScrollBackward) {
                    Text(stringResource(R.string.fileviewer_previous))
                }
                // currentPage is zero-based, hence the + 1 on the page shown.
                Text(stringResource(R.string.fileviewer_page, pager.currentPage + 1, pager.pageCount))
                TextButton(onClick = { StateCheckFunction(pager, scope, 2).invoke() }, enabled = pager.canScrollForward) {
                    Text(stringResource(R.string.fileviewer_next))
                }
            }
            HorizontalPager(pager, Modifier.fillMaxWidth()) { page ->
                ComposeLambdaInvoker(renderer, page, width.coerceAtMost(2048), Modifier.fillMaxWidth(), 0)
                    .invoke(currentComposer, 0)
            }
        }
    }

    /** Page [page] of [renderer], [width] pixels wide, zoomable. */
    @Composable
    @JvmStatic
    fun pdfPageItem(renderer: PdfPageRenderer, page: Int, width: Int, modifier: Modifier) {
        // The bitmap stays null until fetchBitmap returns, and zoomable draws an empty box
        // meanwhile; a new renderer, page or width starts a fresh fetch.
        val bitmap by produceState<ImageBitmap?>(null, renderer, page, width) { value = renderer.fetchBitmap(page, width) }
        zoomable(bitmap, modifier, 2, null)
    }

    /** The image, scaled down when large, zoomable. */
    @Composable
    @JvmStatic
    fun imagePreview(file: File, modifier: Modifier) {
        // Unit while loading; null when the file is no image.
        val image by produceState<Any?>(Unit, file) { loadFile(file, 1) }
        // While loading, the state still holds Unit, which is not an ImageBitmap, so the cast
        // gives null and an empty box shows; only a loaded null shows the message.
        if (image == null) Text(stringResource(R.string.fileviewer_unreadable), modifier.padding(16.dp))
        else zoomable(image as? ImageBitmap, modifier, 0, file.name)
    }

    /** The rows of a CSV file, striped, each cell a column of fixed width. */
    @Composable
    @JvmStatic
    fun csvPreview(file: File, modifier: Modifier) {
        val loaded by produceState<Any?>(emptyList<List<String>>(), file) { loadFile(file, 0) }
        val rows = loaded as List<*>
        // columns is the widest row's field count: rows of 2, 5 and 3 fields give 5, and no rows
        // give 0. The horizontal scroll lets wide tables move sideways.
        val columns = rows.maxOfOrNull { (it as List<*>).size } ?: 0
        LazyColumn(modifier.horizontalScroll(rememberScrollState())) {
            items(rows.size) { index -> ComposeListItemsFunction(rows, columns, 120f).invoke(this, index, currentComposer, 0) }
        }
    }

    /** Audio (and the sound of a video) with play / pause and "position / duration". */
    @Composable
    @JvmStatic
    fun audioPreview(file: File, modifier: Modifier) {
        // Every state is keyed by file, so a new file starts again from zero with a new player.
        val prepared = remember(file) { mutableStateOf(false) }
        val playing = remember(file) { mutableStateOf(false) }
        val position = remember(file) { mutableStateOf(0) }
        val duration = remember(file) { mutableStateOf(0) }
        val failed = remember(file) { mutableStateOf(false) }
        val player = remember(file) {
            MediaPlayer().apply {
                setOnPreparedListener(MediaPreparedListener(duration, prepared))
                setOnCompletionListener(MediaCompletionListener(duration, playing, position))
                setOnErrorListener(MediaErrorListener(failed))
                try {
                    setDataSource(file.path)
                    // Preparation runs asynchronously; an exception from setDataSource or
                    // prepareAsync sets failed, which disables the button and shows the unreadable
                    // message.
                    prepareAsync()
                } catch (e: Exception) {
                    failed.value = true
                }
            }
        }
        DisposableEffect(player) { onDispose { player.release() } }
        // Keyed by playing.value, the loop restarts each time play toggles and polls the position
        // every 500 ms; if currentPosition throws, the last value is kept.
        LaunchedEffect(player, playing.value) {
            while (playing.value) {
                position.value = runCatching { player.currentPosition }.getOrDefault(position.value)
                delay(500)
            }
        }
        Column(modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(if (failed.value) stringResource(R.string.fileviewer_unreadable)
                 else time(position.value) + " / " + time(duration.value))
            Button(onClick = PreviewAction(prepared, playing, player, 15), enabled = prepared.value && !failed.value) {
                Text(stringResource(if (playing.value) R.string.fileviewer_pause else R.string.fileviewer_play))
            }
        }
    }

    /** The text of the file (up to 2 MB), scrollable. */
    @Composable
    @JvmStatic
    fun textPreview(file: File, modifier: Modifier) {
        val text by produceState<Any?>("", file) { loadFile(file, 2) }
        Text(text as String, modifier.verticalScroll(rememberScrollState()).padding(vertical = 8.dp),
            style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
    }

    /**
     * Minutes do not wrap at an hour: 125000 ms gives 2:05, and 3700000 ms gives 61:40.
     */
    private fun time(ms: Int) = "%d:%02d".format(ms / 60000, ms / 1000 % 60)

    /** [image] with pinch zoom and pan (TouchInputHandler [gestures]) and double-tap zoom ([gestures] + 1). */
    @Composable
    private fun zoomable(image: ImageBitmap?, modifier: Modifier, gestures: Int, description: String?) {
        val scale = remember { mutableStateOf(1f) }
        val offset = remember { mutableStateOf(Offset.Zero) }
        // Both handlers share the same scale and offset states and are keyed by Unit, so they are
        // created once per box.
        Box(modifier.clipToBounds()
            .pointerInput(Unit, TouchInputHandler(scale, offset, gestures))
            .pointerInput(Unit, TouchInputHandler(scale, offset, gestures + 1)), contentAlignment = Alignment.Center) {
            if (image != null) {
                // The transform is read inside graphicsLayer, so a zoom or pan updates the layer
                // without recomposing the image.
                Image(image, description, Modifier.fillMaxWidth().graphicsLayer {
                    scaleX = scale.value
                    scaleY = scale.value
                    translationX = offset.value.x
                    translationY = offset.value.y
                }, contentScale = ContentScale.FillWidth)
            }
        }
    }
}
