/*
 * Wraps a network response's data into an SDK response whose headers are built from the SDK
 * instance.
 */
package app.pref

import header.HeaderBuilder
import network.NetworkResponse
import response.SdkResponse
import model.SdkInstance

internal class NetworkResponseMapper(
    private val sdkInstance: SdkInstance,
) {
    fun convertResponse(response: NetworkResponse): SdkResponse {
        return SdkResponse(
            headers = HeaderBuilder.buildHeaders(sdkInstance),
            body = response.getData(),
        )
    }
}
