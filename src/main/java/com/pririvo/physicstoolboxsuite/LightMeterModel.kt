package com.pririvo.physicstoolboxsuite

/**
 * lux is a var, so changing it changes equals and hashCode, which matters if the object is used as a
 * hash key.
 */
data class LightMeterModel(var lux: Float) {

    override fun toString(): String {
        return "LightMeterModel(lux=$lux)"
    }
}
