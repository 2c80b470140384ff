/*
 * Covers request building, sending through interceptors to a local backend, response mapping and
 * failure codes. RequestBuilder validates a request when it is built, and RestClient sends a built
 * request for an SdkInstance. NetworkHandler issues GETs by path against the base URL.
 */
package rest

import android.net.Uri
import app.pref.NetworkResponseMapper
import backend.BackendServer
import model.InstanceMeta
import config.InstanceConfig
import config.SdkDefaults
import inapp.exception.InAppStateException
import model.EncryptionKey
import model.SdkInstance
import network.Interceptor
import network.InterceptorChain
import network.NetworkHandler
import network.NetworkResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.InvalidKeyException
import config.SdkConfigBuilder

@RunWith(RobolectricTestRunner::class)
class RestTest {
    private val sdkInstance = SdkInstance(InstanceMeta("rest-app"), SdkConfigBuilder("rest-app"), InstanceConfig(true, true, 0))

    @Test
    fun builderRejectsGetWithBodyAndEnabledKeyWithoutKeyOrVersion() {
        val uri = Uri.parse("http://localhost/")
        // A GET with a body fails at build time with InAppStateException.
        assertThrows(InAppStateException::class.java) { RequestBuilder(uri, RequestType.GET).setBody(JSONObject()).build() }
        // With encryption enabled, an EncryptionKey with either string empty is rejected; with
        // encryption disabled, both strings may be empty.
        assertThrows(InvalidKeyException::class.java) {
            RequestBuilder(uri, RequestType.POST).setEncryptionKey(EncryptionKey("key", "", true)).build()
        }
        assertThrows(InvalidKeyException::class.java) {
            RequestBuilder(uri, RequestType.POST).setEncryptionKey(EncryptionKey("", "v1", true)).build()
        }
        RequestBuilder(uri, RequestType.POST).setEncryptionKey(EncryptionKey("", "", false)).build()
        // a rebuilt request keeps its own encryption setting
        assertTrue(RequestBuilder(RequestBuilder(uri, RequestType.POST).setEncryptionEnabled(true).build()).build().isEncryptionEnabled)
    }

    @Test
    fun restClientSendsThroughInterceptorChainToBackend() {
        SdkDefaults.baseUrl = BackendServer.start(0)
        val uri = Uri.parse(SdkDefaults.baseUrl + "v1/rest-test")
        val replaceBody = object : Interceptor {
            // Replaces the caller's body with a new one and passes the rebuilt request on down the
            // chain.
            override fun intercept(chain: InterceptorChain) = chain.proceed(
                RequestDescriptor(RequestBuilder(chain.request.request).setBody(JSONObject().put("via", "interceptor")).build())
            )
        }
        val post = RequestBuilder(uri, RequestType.POST).setBody(JSONObject().put("via", "caller")).addInterceptor(replaceBody).build()
        assertTrue(RestClient(post, sdkInstance).send() is ResponseSuccess)

        // Reading the same path back returns the interceptor's body, which shows the replaced
        // request is what reached the backend.
        val fetched = NetworkHandler(sdkInstance).execute(RequestType.GET, "v1/rest-test")
        assertEquals("interceptor", JSONObject(fetched.getData()).getString("via"))
        // The mapper copies the body unchanged and exposes the response headers, including App-Id
        // set to the instance's app id.
        val mapped = NetworkResponseMapper(sdkInstance).convertResponse(fetched)
        assertEquals(fetched.getData(), mapped.body)
        assertEquals("rest-app", mapped.headers["App-Id"])

        // An unknown path yields a ResponseFailure carrying the HTTP status 404.
        val missing = NetworkHandler(sdkInstance).execute(RequestType.GET, "v1/nothing-here").response as ResponseFailure
        assertEquals(404, missing.errorCode)
    }

    @Test
    fun requestThatCannotBeSentGivesFailureMinus100() {
        // Nothing answers on localhost port 1, so the send fails before any response arrives and
        // reports code -100 with an empty message.
        val request = RequestBuilder(Uri.parse("http://localhost:1/unreachable"), RequestType.GET).build()
        val failure = NetworkResponse(RestClient(request, sdkInstance).send()).response as ResponseFailure
        assertEquals(-100, failure.errorCode)
        assertEquals("", failure.errorMessage)
    }
}
