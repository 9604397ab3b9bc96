package app.layout

import kotlin.math.min

/** Reference to [min] for two integers, usable as a two-argument function. */
val MinFunction: (Int, Int) -> Int = ::min
