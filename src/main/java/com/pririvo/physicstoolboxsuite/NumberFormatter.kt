/*
 * Formats whole floats without decimals, 3.0 as "3", and others with two, 2.5 as "2.50".
 */
package com.pririvo.physicstoolboxsuite

import android.annotation.SuppressLint

object NumberFormatter {
    @SuppressLint("DefaultLocale")
    fun formatFloat(number: Float): String {
        return if (number == number.toLong().toFloat()) {
            String.format("%d", number.toLong())
        } else {
            String.format("%.2f", number)
        }
    }
}
