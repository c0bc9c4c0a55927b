package koin.logger

import android.util.Log
import n9.b_2
import n9.c_2

class AndroidLogger(level: b_2) : c_2(level) {

    private fun logToAndroid(msg: String, level: b_2) {
        // Any level not listed falls back to Log.e, so nothing is dropped once it passes the
        // check.
        when (level) {
            b_2.DEBUG -> Log.d("[Koin]", msg)
            b_2.INFO -> Log.i("[Koin]", msg)
            b_2.ERROR -> Log.e("[Koin]", msg)
            else -> Log.e("[Koin]", msg)
        }
    }

    override fun h(level: b_2, msg: String) {
        // A message is logged only when e() compares at or below its level.
        if (e() <= level) logToAndroid(msg, level)
    }
}
