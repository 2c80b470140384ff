package model

/** Whether the SDK (or, for the data-tracking status, the opt-out) is on. */
data class SdkStatus(private val enabled: Boolean) {
    fun isEnabled(): Boolean = enabled
}

/** GDPR clearing keeps the compliance store; OTHER clears it too. */
enum class ComplianceType {
    GDPR,
    OTHER
}
