/*
 * Exposes the device's default light sensor as LiveData. It registers for updates at the fastest
 * rate while there are active observers and unregisters when there are none. Each event copies the
 * first sensor value into one shared LightMeterModel and posts that same object as the value.
 */
package com.pririvo.physicstoolboxsuite

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.lifecycle.LiveData

class LightSensorLiveData(context: Context) : LiveData<LightMeterModel>(), SensorEventListener {
    private var lightSample: LightMeterModel
    private val sensorManager: SensorManager
    private val lightSensor: Sensor?

    init {
        lightSample = LightMeterModel(0.0f)
        sensorManager =
            context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Null when the device has no light sensor.
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)
    }

    override fun onActive() {
        super.onActive()
        sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_FASTEST)
    }

    override fun onInactive() {
        super.onInactive()
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event != null) {
            // The same model instance is changed in place and posted again, so observers should
            // read it at once rather than keep a reference.
            lightSample.lux = event.values[0]
        }
        value = lightSample
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // Not implemented.
    }
}
