/*
 * Sends one Request by wrapping it in a RequestDescriptor and running it through the request's
 * interceptor chain, turning any thrown error into a failure response.
 */
package rest

import model.SdkInstance
import network.InterceptorChain

internal class RestClient(
    private val request: Request,
    private val sdkInstance: SdkInstance
) {

    private val tag = "Core_RestClient ${request.uri.encodedPath} ${request.requestType}"

    private fun executeRequest(): Response {
        return try {
            val requestDescriptor = RequestDescriptor(request)
            InterceptorChain(
                interceptors = request.interceptors,
                request = requestDescriptor,
                sdkInstance = sdkInstance
            ).proceed(requestDescriptor).execute()
        } catch (throwable: Throwable) {
            // Errors are logged only for retryable requests; either way the caller receives
            // failure code -100 with an empty message.
            if (request.shouldRetry) {
                sdkInstance.logger.log(1, throwable) {
                    "$tag execute(): "
                }
            }
            // Failure code for a request that could not be executed
            ResponseFailure(-100, "")
        }
    }

    fun send(): Response = executeRequest()
}
