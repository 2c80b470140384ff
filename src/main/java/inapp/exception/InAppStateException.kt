package inapp.exception

/**
 * An [IllegalStateException] carrying the given message.
 */

class InAppStateException(exception: String) : IllegalStateException(exception)
