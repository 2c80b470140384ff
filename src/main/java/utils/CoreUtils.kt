package utils

import android.content.Context

object CoreUtils {
    /** The application context, kept from the SDK start for the parts that are handed none. */
    @Volatile
    var applicationContext: Context? = null
        private set

    fun getApplicationContext(context: Context): Context =
        context.applicationContext.also { applicationContext = it }
}
