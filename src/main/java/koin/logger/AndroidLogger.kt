package koin.logger

import android.util.Log
import org.koin.core.logger.Level
import org.koin.core.logger.Logger

class AndroidLogger(level: Level) : Logger(level) {

    private fun logToAndroid(msg: String, level: Level) {
        // Any level not listed falls back to Log.e, so nothing is dropped once it passes the
        // check.
        when (level) {
            Level.DEBUG -> Log.d("[Koin]", msg)
            Level.INFO -> Log.i("[Koin]", msg)
            Level.ERROR -> Log.e("[Koin]", msg)
            else -> Log.e("[Koin]", msg)
        }
    }

    override fun display(level: Level, msg: String) {
        // A message is logged only when the logger's level compares at or below its level.
        if (this.level <= level) logToAndroid(msg, level)
    }
}
