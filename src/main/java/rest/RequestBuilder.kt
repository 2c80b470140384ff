/*
 * Collects the parts of an HTTP request step by step and turns them into a Request. Each setter
 * returns the builder through apply so calls can be chained, and build() checks the collected
 * values before creating the Request. A builder starts either from a uri and request type or from
 * an existing Request.
 */
package rest

import android.net.Uri
import model.EncryptionKey
import inapp.exception.InAppStateException
import org.json.JSONObject
import java.security.InvalidKeyException
import network.Interceptor
import config.SdkDefaults

internal class RequestBuilder(private val uri: Uri, private val requestType: RequestType) {

    private var body: JSONObject? = null

    private var headers: MutableMap<String, String> = mutableMapOf()

    private var contentType: String = "application/json"

    /**
     * Retry settings have no setter other than disableRetry; a different maxRetries can only come
     * from the Request copied by the secondary constructor.
     */
    private var maxRetries: Int = 10

    private var shouldRetry: Boolean = true

    private var interceptors: MutableList<Interceptor> = mutableListOf()

    private var encryptionKey: EncryptionKey = EncryptionKey.default()

    private var cacheable: Boolean = false

    private var encryptionEnabled = SdkDefaults.isEncryptionEnabled()

    /**
     * Copies headers and interceptors into new mutable collections, so adding to them here leaves
     * the source Request's collections untouched; body and encryptionKey are carried over as the
     * same references.
     */
    constructor(request: Request) : this(request.uri, request.requestType) {
        headers = request.headers.toMutableMap()
        body = request.body
        contentType = request.contentType
        maxRetries = request.maxRetries
        shouldRetry = request.shouldRetry
        interceptors = request.interceptors.toMutableList()
        encryptionKey = request.encryptionKey
        cacheable = request.cacheable
        encryptionEnabled = request.isEncryptionEnabled
    }

    fun setBody(body: JSONObject?) = apply {
        this.body = body
    }

    @Suppress("unused")
    fun addHeader(headerKey: String, headerValue: String) = apply {
        headers[headerKey] = headerValue
    }

    fun addInterceptors(interceptors: List<Interceptor>) = apply {
        this.interceptors.addAll(interceptors)
    }

    fun addInterceptor(interceptor: Interceptor) = apply {
        this.interceptors.add(interceptor)
    }

    @Throws(InvalidKeyException::class)
    fun build(): Request {
        // A GET that has a body is rejected with InAppStateException before the key check.
        if (requestType == RequestType.GET && body != null) {
            throw InAppStateException("GET request cannot have a body.")
        }
        // Checks only the key's own isEnabled flag, not encryptionEnabled; an enabled key with an
        // empty key or an empty version fails with InvalidKeyException.
        if (encryptionKey.isEnabled && (encryptionKey.key.isEmpty() || encryptionKey.version.isEmpty())) {
            throw InvalidKeyException("Encryption key & version cannot be null.")
        }
        return Request(
            requestType = requestType,
            headers = headers,
            body = body,
            contentType = contentType,
            uri = uri,
            maxRetries = maxRetries,
            shouldRetry = shouldRetry,
            interceptors = interceptors,
            encryptionKey = encryptionKey,
            cacheable = cacheable,
            isEncryptionEnabled = encryptionEnabled
        )
    }

    fun setCacheable(cacheable: Boolean) = apply {
        this.cacheable = cacheable
    }

    @Suppress("unused")
    fun disableRetry() = apply {
        shouldRetry = false
    }

    fun setEncryptionKey(networkDataEncryptionKey: EncryptionKey) = apply {
        encryptionKey = networkDataEncryptionKey
    }

    fun setEncryptionEnabled(encryptionEnabled: Boolean) = apply {
        this.encryptionEnabled = encryptionEnabled
    }
}
