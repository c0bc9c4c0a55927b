/*
 * A lazy map: each iterator() call opens a fresh source iterator, and transformer runs on every
 * next() call with no caching, so iterating again applies it again.
 */
package app.sequence

internal class TransformingSequence<T, R>(private val sequence: Sequence<T>, private val transformer: (T) -> R) : Sequence<R> {

    override fun iterator(): Iterator<R> {
        return object : Iterator<R> {
            private val iterator: Iterator<T> = sequence.iterator()

            override fun hasNext(): Boolean {
                return iterator.hasNext()
            }

            override fun next(): R {
                return transformer(iterator.next())
            }
        }
    }
}
