package errors

/** An in-app view could not be created. */
class ViewCreationException(detailMessage: String) : Exception(detailMessage)
