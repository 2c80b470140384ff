package app.storage

enum class EncryptionAlgorithm(val transformation: String) {
    AES_256_GCM("AES/GCM/NoPadding")
}
