package network

import rest.Response
import rest.ResponseFailure
import rest.ResponseSuccess

/** The answer to one of the SDK's calls. */
internal class NetworkResponse(val response: Response) {
    fun isSuccess(): Boolean = response is ResponseSuccess

    /** The body of a success, the error text of a failure. */
    fun getData(): String = when (response) {
        is ResponseSuccess -> response.data
        is ResponseFailure -> response.errorMessage
        else -> ""
    }
}
