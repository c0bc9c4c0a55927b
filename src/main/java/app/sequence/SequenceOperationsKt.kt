/*
 * map builds a lazy TransformingSequence. toCollection drains the sequence's iterator into the
 * given destination and returns that same instance. toList and toArrayList fill a new ArrayList.
 */
package app.sequence

fun <T, R> map(sequence: Sequence<T>, transform: (T) -> R) : Sequence<R> {
    return TransformingSequence(sequence, transform)
}

fun <T, C : MutableCollection<in T>> toCollection(sequence: Sequence<T>, destination: C): C {
    val iterator = sequence.iterator()

    while (iterator.hasNext()) {
        val element = iterator.next()
        destination.add(element)
    }

    return destination
}
fun <T> toList(sequence: Sequence<T>) : List<T>  {
    return toArrayList(sequence)
}

fun <T> toArrayList(sequence: Sequence<T>) : MutableList<T> {
    return toCollection(sequence, ArrayList<T>())
}
