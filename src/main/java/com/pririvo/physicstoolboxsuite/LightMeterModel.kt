package com.pririvo.physicstoolboxsuite

/**
 * x is a var, so changing it changes equals and hashCode, which matters if the object is used as a
 * hash key.
 */
data class LightMeterModel(var x: Float) {

    override fun toString(): String {
        return "LightMeterModel(x=$x)"
    }
}
