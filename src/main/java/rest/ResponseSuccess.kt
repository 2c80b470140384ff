package rest

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * This class encapsulates all the information related to a
 * success network response.
 */
@Serializable
@SerialName("com.moengage.core.internal.rest.ResponseSuccess")
internal class ResponseSuccess(
    /**
     * Returns the response data
     */
    val data: String
) : Response
