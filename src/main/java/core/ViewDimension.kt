package core

/** A view's width and height in pixels. */
data class ViewDimension(var width: Int, var height: Int)
