/*
 * Switches a TextPaint between fill and stroke drawing according to the c_2 style the span
 * carries. The f_2.b object selects fill, a g_2 supplies stroke width, miter, join and cap, and
 * any other style throws.
 */
package app.textstyle

import aj.w_2
import android.graphics.Paint
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import i3.c_2
import i3.f_2
import i3.g_2

class StrokeStyleSpan(
    @JvmField val style: c_2
) : CharacterStyle(), UpdateAppearance {

    override fun updateDrawState(paint: TextPaint?) {
        // A null paint is ignored rather than failing.
        if (paint == null) return
        when (style) {
            f_2.b -> {
                // Only the style changes; stroke settings left on the paint stay as they were.
                paint.style = Paint.Style.FILL
            }

            is g_2 -> {
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = style.b
                paint.strokeMiter = style.c

                // Join and cap are stored as integer codes; unknown codes fall back to the defaults.
                paint.strokeJoin = when (style.e) {
                    0 -> Paint.Join.MITER
                    1 -> Paint.Join.ROUND
                    2 -> Paint.Join.BEVEL
                    else -> Paint.Join.MITER
                }

                // Cap reads d while join reads e; for example d=1 and e=2 give a round-capped,
                // bevel-joined stroke.
                paint.strokeCap = when (style.d) {
                    0 -> Paint.Cap.BUTT
                    1 -> Paint.Cap.ROUND
                    2 -> Paint.Cap.SQUARE
                    else -> Paint.Cap.BUTT
                }

                // Any path effect left on the paint is cleared, so the stroke is drawn solid.
                paint.pathEffect = null
            }

            else -> throw w_2()
        }
    }
}
