package state

/** The preference state stored per app id (by name). */
typealias PrefState = SharedPrefState

/** Whether an app's storage is encrypted, stored by ordinal. */
enum class StorageEncryptionState {
    NON_ENCRYPTED,
    ENCRYPTED
}
