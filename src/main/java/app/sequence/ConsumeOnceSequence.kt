/*
 * Lets a sequence be iterated only once. getAndSet(null) atomically hands the source to the first
 * iterator() call, and every later call throws IllegalStateException.
 */
package app.sequence

import java.util.concurrent.atomic.AtomicReference

internal class ConsumeOnceSequence<T>(sequence: Sequence<T>) : Sequence<T> {
    private val sourceRef: AtomicReference<Sequence<T>?> = AtomicReference<Sequence<T>?>(sequence)
    override fun iterator(): Iterator<T> {
        val source = sourceRef.getAndSet(null) ?: throw IllegalStateException("This sequence can be consumed only once.")
        return source.iterator()
    }
}
