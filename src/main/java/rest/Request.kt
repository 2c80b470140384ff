package rest

import android.net.Uri
import model.EncryptionKey
import network.Interceptor
import org.json.JSONObject

/** An HTTP call of the SDK, made by [RequestBuilder]. */
internal class Request(
    val requestType: RequestType,
    val headers: Map<String, String>,
    val body: JSONObject?,
    val contentType: String,
    val uri: Uri,
    val maxRetries: Int,
    val shouldRetry: Boolean,
    val interceptors: List<Interceptor>,
    val encryptionKey: EncryptionKey,
    val cacheable: Boolean,
    val isEncryptionEnabled: Boolean
)

internal enum class RequestType {
    GET,
    POST,
    PUT,
    DELETE
}

/** A [ResponseSuccess] or a [ResponseFailure]. */
internal interface Response
