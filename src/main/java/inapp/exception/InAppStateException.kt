package inapp.exception

/**
 * An [IllegalStateException] carrying the given message.
 */

class InAppStateException(message: String) : IllegalStateException(message)
