package utils

/** A value shared between threads. */
class ValueHolder<T>(@Volatile private var value: T) {
    fun get(): T = value

    fun set(value: T) {
        this.value = value
    }
}
