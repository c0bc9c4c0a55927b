/*
 * Wraps an iterator as a sequence. Because iterator() always returns that one iterator,
 * constrainOnce makes reuse throw instead of yielding nothing.
 */
package app.sequence

fun <T> Iterator<T>.asSequence(): Sequence<T> {
    return object : Sequence<T> {
        override fun iterator(): Iterator<T> {
            return this@asSequence
        }
    }.constrainOnce()
}

internal fun <T> Sequence<T>.constrainOnce(): Sequence<T> {
    return (this as? ConsumeOnceSequence<T>) ?: ConsumeOnceSequence(this)
}
