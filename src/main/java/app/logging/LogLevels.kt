package app.logging

object LogLevels {
    private val names = mapOf(1 to "error", 2 to "warn", 3 to "info", 4 to "debug", 5 to "verbose")

    fun levelNameMap(): Map<Int, String> = names
}
