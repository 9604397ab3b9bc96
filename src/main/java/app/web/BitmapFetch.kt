package app.web

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/**
 * A null from renderPage2 stays null instead of being wrapped as an ImageBitmap.
 */
suspend fun PdfPageRenderer.fetchBitmap(scale: Int, quality: Int): ImageBitmap? =
    renderPage2(scale, quality)?.asImageBitmap()
