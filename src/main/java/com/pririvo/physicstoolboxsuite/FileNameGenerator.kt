/*
 * Builds a name from the current local time as year-month-day.hour.minute.second, with any
 * whitespace removed.
 */
package com.pririvo.physicstoolboxsuite

import java.text.SimpleDateFormat
import java.util.Calendar

class FileNameGenerator {


    fun generateFileName(): String {
        val cal = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd.HH.mm.ss")
        val time = sdf.format(cal.time)
        return time.replace("\\s+".toRegex(), "")
    }
}
