/*
 * Drives the app's first screens under Robolectric through the helpers of AppTest. The splash
 * writes an intro date to the "MyPref" preferences, creates the "royality_life" notification
 * channel and then opens the intro. The intro's pager is stepped with the get-started button until
 * it opens LoginActivity. Later launches of the intro go straight to login or start nothing,
 * depending on the stored dates. A push token and a message are followed from the messaging
 * service to the stored id and a toast.
 */
package com.raldevex.cybraum.royality.life

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.support.v4.view.ViewPager
import com.google.firebase.messaging.RemoteMessage
import com.raldevex.cybraum.royality.life.firebase.MyFirebaseMessagingService
import com.raldevex.cybraum.royality.life.intro.New_WelcomeActivityNew
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class StartTest : AppTest() {
    private val prefs get() = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE)

    @Test
    fun splashStoresIntroDateCreatesChannelAndOpensIntro() {
        val splash = launch(SplashActivity::class.java)
        // The date is written some time after launch, so the test polls for it before comparing
        // it.
        waitFor { prefs.getString("intro_date", null) != null }
        assertEquals("2024-01-15", prefs.getString("intro_date", null))
        val manager = context.getSystemService(NotificationManager::class.java)
        assertEquals("Royality Life", manager.getNotificationChannel("royality_life").name)
        later(2000)
        assertEquals(New_WelcomeActivityNew::class.java.name, startedName(splash))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun introShowsOnePagePerItemAndGetStartedStepsToLogin() {
        val intro = launch(New_WelcomeActivityNew::class.java)
        val pager = intro.findViewById<ViewPager>(R.id.pager)!!
        waitFor { pager.adapter?.count == 3 }
        // The pager moves to page 1 by itself, so the test waits for that move and then sets page
        // 0, which makes the three clicks below start from a known page.
        waitFor { pager.currentItem == 1 }
        pager.currentItem = 0
        click(intro, R.id.getstarted)
        assertEquals(1, pager.currentItem)
        click(intro, R.id.getstarted)
        assertEquals(2, pager.currentItem)
        click(intro, R.id.getstarted)
        assertEquals(LoginActivity::class.java.name, startedName(intro))
        // Finishing the intro also keeps the served date under "intro_date1".
        assertEquals("2024-01-15", prefs.getString("intro_date1", null))
    }

    @Test
    fun introIsSkippedOnceSeenUntilItsDateChanges() {
        prefs.edit().putString("intro_date", "2024-01-15").putString("intro_date1", "2024-01-15").apply()
        // Matching dates alone skip nothing: this launch starts no other screen.
        assertEquals(null, startedName(launch(New_WelcomeActivityNew::class.java)))
        val seen = launch(New_WelcomeActivityNew::class.java)
        waitFor { seen.findViewById<ViewPager>(R.id.pager)!!.adapter != null }
        repeat(3) { click(seen, R.id.getstarted) }
        startedName(seen)
        // Only after the intro has been clicked through once does a launch go straight to login.
        assertEquals(LoginActivity::class.java.name, startedName(launch(New_WelcomeActivityNew::class.java)))
        // A new served date no longer matches, so the intro shows again and opens nothing.
        prefs.edit().putString("intro_date", "2025-06-01").apply()
        assertEquals(null, startedName(launch(New_WelcomeActivityNew::class.java)))
    }

    @Test
    fun pushTokenAndMessageReachTheSplashReceiver() {
        val manager = context.getSystemService(NotificationManager::class.java)
        // A notification posted before launch lets the test check that the splash clears every
        // notification.
        manager.notify(1, Notification.Builder(context, "royality_life").setContentTitle("old").build())
        launch(SplashActivity::class.java)
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onNewToken("token-1")
        assertEquals("token-1", context.getSharedPreferences("ah_firebase", 0).getString("regId", null))
        service.onMessageReceived(RemoteMessage(RemoteMessage.Notification("Your referral was approved")))
        // Runs the main looper so the delivery reaches the receiver before the toast is read.
        later(0)
        assertEquals("Push notification: Your referral was approved", ShadowToast.getTextOfLatestToast())
    }
}
