package listeners

/** Told whether the backend deleted the user; the SDK's caller hands it in. */
interface DeleteUserListener {
    fun onResult(isSuccess: Boolean)
}
