/*
 * Tells whether code runs on the main thread, and posts blocks to it through one lazily built
 * main-looper Handler.
 */
package utils

import android.os.Handler
import android.os.Looper

object ThreadUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    fun runOnMainThread(block: () -> Unit) {
        mainHandler.post(block)
    }
}
