package app.web

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/**
 * A null from renderPage stays null instead of being wrapped as an ImageBitmap.
 */
suspend fun PdfPageRenderer.fetchBitmap(index: Int, width: Int): ImageBitmap? =
    renderPage(index, width)?.asImageBitmap()
