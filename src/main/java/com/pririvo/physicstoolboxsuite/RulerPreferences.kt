/*
 * Keeps one ruler-type flag in the private "PhysicRuler" shared preferences, and reads it as false
 * until it has been set.
 */
package com.pririvo.physicstoolboxsuite

import android.content.Context

object RulerPreferences {
  private const val PREFS_NAME = "PhysicRuler"
  private const val RULER_TYPE_KEY = "ruler_type"

  fun getRulerType(context: Context): Boolean {
    val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    return prefs.getBoolean(RULER_TYPE_KEY, false)
  }

  fun setRulerType(context: Context, isImperial: Boolean) {
    val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    // apply() saves the change asynchronously, so this call returns without waiting for the write
    // to finish.
    prefs.edit().putBoolean(RULER_TYPE_KEY, isImperial).apply()
  }
}
