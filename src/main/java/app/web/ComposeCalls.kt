/*
 * Forwards Java callers to Compose modifiers, Material 3 color schemes, Text, HorizontalDivider
 * and ModalBottomSheet using only plain JVM types. Colors travel as a Long holding Color's raw
 * value, offsets as their packed Long, and Dp as a Float. The scheme getters turn a Color into
 * that Long and color() turns it back. A value read here and passed to background, Text or
 * ModalBottomSheet therefore keeps its exact bits.
 */
@file:JvmName("ComposeCalls")

package app.web

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

// The file viewer's Java files call Compose directly, but Java cannot name the Compose functions that take
// Color, Dp or Offset (Kotlin mangles their JVM names, e.g. "background-bw27NRU"): these forward to them.

private fun color(value: Long) = Color(value.toULong())

fun background(modifier: Modifier, color: Long, shape: Shape): Modifier = modifier.background(color(color), shape)

/**
 * Both width and padding read dp as a Float count, so 16f becomes 16.dp; padding applies it to all
 * four sides.
 */
fun width(modifier: Modifier, dp: Float): Modifier = modifier.width(dp.dp)

fun padding(modifier: Modifier, dp: Float): Modifier = modifier.padding(dp.dp)

fun surface(scheme: ColorScheme): Long = scheme.surface.value.toLong()

fun onSurface(scheme: ColorScheme): Long = scheme.onSurface.value.toLong()

fun surfaceContainerLowest(scheme: ColorScheme): Long = scheme.surfaceContainerLowest.value.toLong()

fun outlineVariant(scheme: ColorScheme): Long = scheme.outlineVariant.value.toLong()

fun darkScheme(): ColorScheme = darkColorScheme()

fun lightScheme(): ColorScheme = lightColorScheme()

fun offset(packed: Long): Offset = Offset(packed)

/**
 * Adds the two packed offsets component by component and packs the sum, so (1, 2) plus (3, 4)
 * gives the packed value of (4, 6).
 */
fun plus(a: Long, b: Long): Long = (Offset(a) + Offset(b)).packedValue

/** Updater.set for a layout node being emitted (N is ComposeUiNode, which Kotlin outside Compose cannot name). */
fun <N, T> set(composer: Composer, value: T, block: N.(T) -> Unit) = Updater<N>(composer).set(value, block)

/**
 * Overflow is always ellipsized; callers choose only wrapping and the line limit.
 */
@Composable
fun Text(text: String, modifier: Modifier, color: Long, softWrap: Boolean, maxLines: Int, style: TextStyle) =
    androidx.compose.material3.Text(text, modifier, color(color), overflow = TextOverflow.Ellipsis,
        softWrap = softWrap, maxLines = maxLines, style = style)

@Composable
fun HorizontalDivider(color: Long) = androidx.compose.material3.HorizontalDivider(color = color(color))

/**
 * ModalBottomSheet is experimental in Material 3, so this opt-in is needed to call it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ModalBottomSheet(onDismissRequest: () -> Unit, sheetState: SheetState, containerColor: Long,
                     content: @Composable ColumnScope.() -> Unit) =
    androidx.compose.material3.ModalBottomSheet(onDismissRequest, sheetState = sheetState,
        containerColor = color(containerColor), content = content)
