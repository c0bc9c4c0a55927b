/*
 * Turns an angle into display text: it runs the angle through the injected correction converter,
 * rounds it with roundToFloat(1), drops the sign, and appends a space and a degree sign.
 */
package app.format

import com.pririvo.physicstoolboxsuite.roundToFloat
import kotlin.math.abs

class AngleFormatter(private val correctionUseCase: Converter<Double, Double>) :
    Converter<Double, String> {

    override fun convert(value: Double): String = format(value)

    fun format(angle: Double): String = try {
        val correctedAngle = correctionUseCase.convert(angle)
        val roundedAngle = correctedAngle.roundToFloat(1)
        val suffix = '\u00B0'
        "${abs(roundedAngle)} $suffix"
    } catch (ex: NumberFormatException) {
        val suffix = '\u00B0'
        "0.0 $suffix"
    }
}
