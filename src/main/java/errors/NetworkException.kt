/*
 * Exception subclass that carries only the detail message passed to its constructor, with no
 * cause.
 */
package errors

class NetworkException(detailMessage: String) : Exception(detailMessage)
