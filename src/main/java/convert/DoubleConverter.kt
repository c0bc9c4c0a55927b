/*
 * Subclasses supply a formatter and an optional numeric converter, and both are requested anew on
 * every call; a null converter makes convert return its input unchanged.
 */
package convert

import app.format.Converter

abstract class DoubleConverter {
    fun format(value: Double): String = createFormatter().convert(value)

    fun convert(value: Double): Double = createConverter()?.convert(value) ?: value

    protected abstract fun createFormatter(): Converter<Double, String>

    protected abstract fun createConverter(): Converter<Double, Double>?
}
