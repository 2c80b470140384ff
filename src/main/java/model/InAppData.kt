package model

/** The campaign an interaction belongs to, as events and listeners see it. */
data class InAppData(val id: String, val name: String, val context: Map<String, Any>?)
