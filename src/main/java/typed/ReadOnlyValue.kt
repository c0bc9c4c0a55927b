/*
 * Declares no members of its own beyond those it inherits from Value.
 */
package typed

interface ReadOnlyValue<V> : Value<V>
