package header

import app.helper.SdkUtils
import model.SdkInstance

/** The headers every call of an instance carries. */
internal object HeaderBuilder {
    fun buildHeaders(sdkInstance: SdkInstance): Map<String, String> = mapOf(
        "App-Id" to sdkInstance.meta.appId,
        "Sdk-Version" to SdkUtils.getSdkVersion().toString()
    )
}
