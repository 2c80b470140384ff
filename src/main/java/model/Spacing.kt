package model

/** Margins or paddings in pixels. */
data class Spacing(val left: Int, val right: Int, val top: Int, val bottom: Int)
