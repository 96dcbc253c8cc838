package com.raldevex.cybraum.royality.life

import android.content.Context
import com.raldevex.cybraum.royality.life.intro.New_WelcomeActivityNew
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun splashStoresIntroDateAndOpensIntro() {
        val splash = launch(SplashActivity::class.java)
        val prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        waitFor { prefs.getString("intro_date", null) != null }
        assertEquals("2024-01-15", prefs.getString("intro_date", null))
        later(2000)
        assertEquals(New_WelcomeActivityNew::class.java.name, startedName(splash))
        assert(splash.isFinishing)
    }
}
