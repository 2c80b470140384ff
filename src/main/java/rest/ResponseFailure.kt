package rest

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * This class encapsulates all the information related to a
 * failed network operation.
 */
@Serializable
@SerialName("com.moengage.core.internal.rest.ResponseFailure")
internal class ResponseFailure(
    /**
     * Returns the underlying failure code
     */
    val errorCode: Int,
    /**
     * Returns the failure message
     */
    val errorMessage: String
) : Response
