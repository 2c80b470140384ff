package model

/** The key and key version that payloads are encrypted with when [isEnabled]. */
class EncryptionKey(val key: String, val version: String, val isEnabled: Boolean) {
    companion object {
        fun default() = EncryptionKey("", "", false)
    }
}
