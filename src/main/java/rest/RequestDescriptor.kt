/*
 * Runs one request synchronously through a single OkHttpClient shared by every descriptor, so the
 * calling thread blocks until the answer's body is read.
 */
package rest

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody

/** Sends a [Request] over HTTP: a 2xx answer is a [ResponseSuccess], any other a [ResponseFailure]. */
internal class RequestDescriptor(val request: Request) {

    fun execute(): Response {
        // With no body, null reaches method(); OkHttp accepts that for GET and DELETE but throws
        // for POST and PUT.
        val body = request.body?.toString()?.toRequestBody(request.contentType.toMediaType())
        val httpRequest = okhttp3.Request.Builder()
            .url(request.uri.toString())
            .method(request.requestType.name, body)
            .apply { request.headers.forEach { (name, value) -> header(name, value) } }
            .build()
        // use closes the response even if reading the body throws; a network failure escapes as an
        // IOException.
        client.newCall(httpRequest).execute().use { response ->
            val data = response.body?.string() ?: ""
            return if (response.isSuccessful) ResponseSuccess(data) else ResponseFailure(response.code, data)
        }
    }

    private companion object {
        val client = OkHttpClient()
    }
}
