package app.helper

/** Facts about the SDK itself. */
object SdkUtils {
    /** The version of this SDK, sent with install and default event attributes. */
    private const val SDK_VERSION = 10000

    fun getSdkVersion(): Int = SDK_VERSION
}
