/*
 * A one-method contract that converts a T into an R, covariant in R.
 */
package app.format

interface Converter<T, out R> {
    fun convert(value: T): R
}
