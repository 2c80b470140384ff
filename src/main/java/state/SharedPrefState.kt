package state

/** Which preference file an instance uses: plain, the older encrypted one (V1) or the current one. */
enum class SharedPrefState {
    NON_ENCRYPTED,
    ENCRYPTED_V1,
    ENCRYPTED_V2
}
