package model

import core.ViewDimension

/** The screen data an in-app view is measured against. */
data class ViewCreationMeta(
    val deviceDimensions: ViewDimension,
    val statusBarHeight: Int,
    val navigationBarHeight: Int
)
