package app.inapp2

/** Reports in-app display failures. */
object ErrorUtils
