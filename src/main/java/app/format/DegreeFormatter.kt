/*
 * Formats a value the same way AngleFormatter does: correction, roundToFloat(1), absolute value,
 * then the degree sign. A NumberFormatException from either step falls back to "0.0 °".
 */
package app.format

import com.pririvo.physicstoolboxsuite.roundToFloat
import kotlin.math.abs

class DegreeFormatter(private val correctionUseCase: Converter<Double, Double>) :
    Converter<Double, String> {

    override fun convert(value: Double) = format(value)

    fun format(value: Double): String = try {
        val correctedValue = correctionUseCase.convert(value)
        val roundedValue = correctedValue.roundToFloat(1)
        val suffix = '\u00B0'
        "${abs(roundedValue)} $suffix"
    } catch (ex: NumberFormatException) {
        val suffix = '\u00B0'
        "0.0 $suffix"
    }
}
