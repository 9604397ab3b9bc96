package app.web

import g3.g_2

/**
 * A null from renderPage2 stays null instead of being wrapped in g_2.
 */
suspend fun PdfPageRenderer.fetchBitmap(scale: Int, quality: Int): g_2? =
    renderPage2(scale, quality)?.let { g_2(it) }
