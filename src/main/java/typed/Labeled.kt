/*
 * Adds a display label, a string key and a custom equality check to an Entry.
 */
package typed

interface Labeled<T> : Entry {

    val label: String

    val key: String

    fun isEqualTo(other: Any?): Boolean
}
