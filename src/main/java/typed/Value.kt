package typed

/**
 * Base of ReadOnlyValue: a value read through get().
 */
interface Value<V> {

    fun get(): V
}
