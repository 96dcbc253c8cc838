package com.raldevex.cybraum.royality.life.intro

import android.content.Context

/**
 * Remembers whether the intro has been seen; true until the intro sets it to false.
 */
class PrefManager(context: Context) {
    private val pref = context.getSharedPreferences("intro_slider", Context.MODE_PRIVATE)

    var isFirstTimeLaunch: Boolean
        get() = pref.getBoolean("IsFirstTimeLaunch", true)
        set(value) = pref.edit().putBoolean("IsFirstTimeLaunch", value).apply()
}
