package network

import android.net.Uri
import config.SdkDefaults
import header.HeaderBuilder
import model.SdkInstance
import org.json.JSONObject
import rest.RequestBuilder
import rest.RequestType
import rest.RestClient

/** Makes an instance's calls to the backend at [SdkDefaults.baseUrl]. */
class NetworkHandler(private val sdkInstance: SdkInstance) {

    /** Sends [body] to [path] under the base URL with the instance's headers. */
    internal fun execute(requestType: RequestType, path: String, body: JSONObject? = null): NetworkResponse {
        val uri = Uri.parse(SdkDefaults.baseUrl).buildUpon().appendEncodedPath(path).build()
        val builder = RequestBuilder(uri, requestType).setBody(body)
        HeaderBuilder.buildHeaders(sdkInstance).forEach { (name, value) -> builder.addHeader(name, value) }
        return NetworkResponse(RestClient(builder.build(), sdkInstance).send())
    }
}
