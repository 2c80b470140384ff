package network

import model.SdkInstance
import rest.RequestDescriptor

/** Sees, and may replace, a request before it is sent. */
internal interface Interceptor {
    fun intercept(chain: InterceptorChain): RequestDescriptor
}

/** Hands a request through the interceptors in order; the last one's result is sent. */
internal class InterceptorChain(
    private val interceptors: List<Interceptor>,
    val request: RequestDescriptor,
    val sdkInstance: SdkInstance,
    private val index: Int = 0
) {
    fun proceed(request: RequestDescriptor): RequestDescriptor {
        if (index >= interceptors.size) return request
        return interceptors[index].intercept(InterceptorChain(interceptors, request, sdkInstance, index + 1))
    }
}
