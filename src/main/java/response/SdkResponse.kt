package response

/** A backend answer as the SDK hands it on: the instance's headers and the body. */
internal class SdkResponse(val headers: Map<String, String>, val body: String)
