/*
 * Each member ignores its arguments and returns a fixed result: false, null or nothing, or, for
 * wrapRunnable, the runnable it was given.
 */
package app.util

// Hooks that intentionally do nothing.
internal object NoOpHelper {
    @JvmStatic
    fun isDisabled(): Boolean = false
    @JvmStatic
    fun checkThrowable(res: Any?, th: Throwable) {}
    @JvmStatic
    fun getNullValue(s: String?): Any? = null
    @JvmStatic
    fun getNullValueWithArg(arg: Any?, s: String?): Any? = null
    @JvmStatic
    fun consume(arg: Any?) {}
    @JvmStatic
    fun wrapRunnable(runnable: Runnable?, tag: String?): Runnable? = runnable
}
