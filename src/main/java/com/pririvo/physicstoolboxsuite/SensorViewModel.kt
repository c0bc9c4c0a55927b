/*
 * Owns an accelerometer reader and a barometer reader for the view model's lifetime. It registers
 * both with the system sensor manager when created and unregisters them in onCleared. It exposes
 * the accelerometer readings as LiveData.
 */
package com.pririvo.physicstoolboxsuite

import android.app.Application
import android.hardware.SensorManager

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

class SensorViewModel(app: Application) : AndroidViewModel(app) {
    private val sensorManager = getApplication<Application>().getSystemService(SensorManager::class.java)!!
    private val accelerometerReader = AccelerometerReader()
    private val barometerReader = BarometerReader()


    init {
        AccelerometerReader.register(accelerometerReader, sensorManager)
        BarometerReader.register(barometerReader, sensorManager)
    }

    override fun onCleared() {
        AccelerometerReader.unregister(accelerometerReader, sensorManager)
        BarometerReader.unregister(barometerReader, sensorManager)
        super.onCleared()
    }

    /**
     * Each access returns the reader's own LiveData, so observers see whatever that reader
     * publishes.
     */
    val accelerometerValues : LiveData<FloatArray>
        get() = accelerometerReader.values

    companion object
}
