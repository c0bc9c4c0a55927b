/*
 * Combines a read-only value with a zero-argument function type that returns the same V.
 */
package typed

interface ValueProvider<V> : ReadOnlyValue<V>, () -> V {

    override fun get(): V
}
