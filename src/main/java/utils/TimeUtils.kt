package utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {
    fun currentMillis(): Long = System.currentTimeMillis()

    fun currentTimeMillis(): Long = currentMillis()

    fun currentSeconds(): Long = currentMillis() / 1000

    /** The current time as ISO 8601 in UTC. */
    fun currentTimestamp(): String = formatTime(currentMillis())

    /** Epoch millis as ISO 8601 in UTC, e.g. 0 gives 1970-01-01T00:00:00.000Z. */
    fun formatTime(millis: Long): String = isoFormat().format(Date(millis))

    /** The reverse of [formatTime]. */
    fun parseTime(iso: String): Long = isoFormat().parse(iso)!!.time

    private fun isoFormat() =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
}
