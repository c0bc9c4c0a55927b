/*
 * Angle helpers for screen points, rounding through formatting, and View extensions for enabled
 * state and visibility.
 */
package com.pririvo.physicstoolboxsuite

import android.graphics.PointF
import android.view.View
import kotlin.math.atan2

fun PointF.angleBetween(point: PointF): Double {
    // The third point lies one unit left of this, at 180°, so the result is 180 minus the
    // direction to point. A point straight to the right gives 180, and results run from 0 up to
    // 360.
    return angleOfThreePoints(this, point, PointF(this.x - 1, this.y)).toDouble()
}

fun angleOfThreePoints(P1: PointF, P2: PointF, P3: PointF): Float {
    return radiansToDegrees(atan2((P3.y - P1.y).toDouble(), (P3.x - P1.x).toDouble()).toFloat()) -
            radiansToDegrees(atan2((P2.y - P1.y).toDouble(), (P2.x - P1.x).toDouble()).toFloat())
}

fun radiansToDegrees(radians: Float): Float {
    return radians * 57.29578f
}

fun Double.roundToFloat(decimals: Int): Float {
    val format = "%.${decimals}f"
    // Locale.ROOT keeps a dot separator, so toFloat parses it; 3.14159 with 2 decimals gives
    // 3.14f.
    return String.format(java.util.Locale.ROOT, format, this).toFloat()
}

fun View.disableView() {
    this.isEnabled = false
}

fun View.enableView() {
    this.isEnabled = true
}
fun View.hideView() {
    visibility = View.GONE
}

fun View.showView() {
    visibility = View.VISIBLE
}
val unit : kotlin.Unit = kotlin.Unit
