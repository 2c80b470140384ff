package style

/**
 * A widget's size and margins. Width and the margins are percentages of the device width (top and
 * bottom margins of its height); height is in density-independent pixels.
 */
open class InAppStyle(val height: Double, val width: Double, val margin: Margin)

/** Margins in percent of the device dimensions. */
data class Margin(val left: Double, val right: Double, val top: Double, val bottom: Double)

/** A border: its colour, width and corner radius (both in density-independent pixels). */
data class Border(val color: Int, val width: Double, val radius: Double)
