/*
 * Robolectric tests of the account and list screens, each run against the test server that AppTest
 * starts and points the app at. A typical test saves a user in MyPref through signedIn, launches a
 * screen and uses waitFor until the asynchronous answer has reached the views. It then checks the
 * views, alerts or toasts, and the server's stored state. later() moves the looper clock past the
 * delayed sign-outs and navigations, and startedName or the application shadow reports which
 * screen was opened next.
 */
package com.raldevex.cybraum.royality.life

import android.app.Application
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.raldevex.cybraum.royality.life.sidebar.AboutActivity
import com.raldevex.cybraum.royality.life.sidebar.ChanagePasswordActivity
import com.raldevex.cybraum.royality.life.sidebar.ContactActivity
import com.raldevex.cybraum.royality.life.sidebar.Myprofile
import com.raldevex.cybraum.royality.life.sidebar.NotificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTest() {
    /**
     * The server's news content yields two items, and the first item's body is long enough to be
     * cut short in the list.
     */
    @Test
    fun newsListsPreviewsAndOpensDetails() {
        signedIn()
        val news = launch(NewsActivity::class.java)
        val list = news.findViewById<RecyclerView>(R.id.recycler)!!
        // The adapter is filled from the network, so the test waits until it holds both items
        // before reading any rows.
        waitFor { list.adapter?.itemCount == 2 }
        val first = rows(list)[0]
        val preview = first.findViewById<TextView>(R.id.content).text.toString()
        // The 153 characters include the trailing "...", so 150 characters of content come before
        // the dots.
        assertEquals(153, preview.length)
        assertTrue(preview.endsWith("..."))
        assertEquals("New financial services", rows(list)[1].findViewById<TextView>(R.id.title).text.toString())
        first.findViewById<View>(R.id.linr_news).performClick()
        // next() builds the details screen from the very intent the row click produced.
        val details = next(news)
        assertEquals("Double points this month", text(details, R.id.titl))
        // The day and the month-year part of the date appear in two separate views, "01" and "Mar
        // 2024".
        assertEquals("01", text(details, R.id.date))
        assertEquals("Mar 2024", text(details, R.id.date1))
        // Robolectric renders no HTML, so the test reads the data handed to the WebView; the
        // markup and text come through unchanged.
        val html = shadowOf(details.findViewById<WebView>(R.id.content)).lastLoadDataWithBaseURL
        assertTrue(html.data.contains("<b>Home Services</b>") && html.data.contains("100% more points, #double."))
    }

    /**
     * After one referral the user has two notifications, and the first listing marks every one of
     * them read on the server.
     */
    @Test
    fun notificationsShowNewestFirstAndAreReadOnceListed() {
        val id = signedIn()
        refer(id, "Omar", "0509999999", "HS01")
        val screen = launch(NotificationActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_notification)!!
        waitFor { list.adapter?.itemCount == 2 }
        val newest = rows(list)[0]
        // Row 0 matches index 0 of the server's list, which shows the newest item comes first.
        assertEquals(server.notifications(id)[0].title, newest.findViewById<TextView>(R.id.first_txt).text.toString())
        // On the first listing the row still shows the unread bell, since it was unread when
        // fetched.
        assertEquals(View.VISIBLE, newest.findViewById<View>(R.id.bluebell).visibility)
        assertEquals(View.GONE, newest.findViewById<View>(R.id.greenbell).visibility)
        assertTrue(server.notifications(id).all { it.read })
        val again = launch(NotificationActivity::class.java)
        val relisted = again.findViewById<RecyclerView>(R.id.recycler_notification)!!
        waitFor { relisted.adapter?.itemCount == 2 }
        // On a second listing the rows come back read and show the green bell instead.
        assertEquals(View.VISIBLE, rows(relisted)[1].findViewById<View>(R.id.greenbell).visibility)
    }

    @Test
    fun listScreensWithNoOrAnUnknownUserShowAnEmptyList() {
        // With no user_id saved, the status text shows and the loader hides right after launch,
        // with no wait.
        val notifications = launch(NotificationActivity::class.java) // no user_id saved
        assertEquals(View.VISIBLE, notifications.findViewById<View>(R.id.status)!!.visibility)
        assertEquals(View.GONE, notifications.findViewById<View>(R.id.progress_loader)!!.visibility)
        // "gone" is an id the server does not know, and the server refuses it.
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("user_id", "gone").apply()
        val contacts = launch(ReferalManagement::class.java) // refused with a 401
        waitFor { contacts.findViewById<View>(R.id.progress_loader)!!.visibility == View.GONE }
        // A refused request leaves the contact list empty once the loader has hidden.
        assertEquals(0, contacts.findViewById<RecyclerView>(R.id.recycler_manage)!!.adapter!!.itemCount)
    }

    @Test
    fun aLostConnectionOnTheRetrofitListsSignsOut() {
        val prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        // With the server stopped, every request fails with a connection error.
        server.stop()
        for (screen in listOf(NotificationActivity::class.java, ReferalManagement::class.java)) {
            // user_id is saved again on each pass because the previous pass cleared it.
            prefs.edit().putString("user_id", "1001").apply()
            // The toast count is taken before launch, so waitFor detects only a toast that this
            // screen shows.
            val shown = ShadowToast.shownToastCount()
            launch(screen)
            waitFor { ShadowToast.shownToastCount() > shown }
            assertEquals("User not logged in", ShadowToast.getTextOfLatestToast())
            // Sign-out runs after a 1500 ms delay; advancing the clock by that amount triggers it.
            later(1500)
            assertNull(prefs.getString("user_id", null))
            // Login is started from the application context, so the intent is recorded on the
            // Application's shadow rather than on the activity's.
            assertEquals(LoginActivity::class.java.name, shadowOf(context as Application).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun profileIsFilledCheckedAndUpdated() {
        // The returned id is compared against the id field once the profile has loaded.
        val id = signedIn("ana@example.com")
        val profile = launch(Myprofile::class.java)
        waitFor { text(profile, R.id.id).isNotEmpty() }
        assertEquals("Ana", text(profile, R.id.name))
        assertEquals("0501234567", text(profile, R.id.phone))
        assertEquals("ana@example.com", text(profile, R.id.email))
        assertEquals(id, text(profile, R.id.id))
        // Name is checked before phone, matching the order the alerts appear here.
        type(profile, R.id.name, "")
        click(profile, R.id.update)
        assertEquals("Name is empty", alert(profile))
        type(profile, R.id.name, "Ana Maria")
        type(profile, R.id.phone, "")
        click(profile, R.id.update)
        assertEquals("Phone Number is empty", alert(profile))
        type(profile, R.id.phone, "0507654321")
        click(profile, R.id.update)
        waitFor { server.user("ana@example.com")!!.name == "Ana Maria" }
        assertEquals("0507654321", server.user("ana@example.com")!!.phone)
        // The alert changes from the phone error to the server's answer once the update is
        // accepted.
        waitFor { alert(profile) != "Phone Number is empty" }
        assertEquals("Ana Maria", context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("name", null))
        // The move back to HomeActivity happens 1000 ms after the update.
        later(1000)
        assertEquals(HomeActivity::class.java.name, startedName(profile))
    }

    @Test
    fun passwordChangeChecksTheNewPasswordThenSignsOut() {
        signedIn("ana@example.com")
        val screen = launch(ChanagePasswordActivity::class.java)
        val newPassword = screen.findViewById<EditText>(R.id.new_pwd)!!
        // Each of these passwords must put an error on new_pwd; passing weak as the message names
        // the one that failed.
        for (weak in listOf("", "abcdef", "ABC123", "ab1")) {
            type(screen, R.id.new_pwd, weak)
            click(screen, R.id.update_btn)
            assertNotNull(weak, newPassword.error)
        }
        type(screen, R.id.current_pwd, "secret1")
        type(screen, R.id.new_pwd, "better2")
        // The confirmation differs from the new password, and the screen reports the mismatch.
        type(screen, R.id.confirm_pwd, "better3")
        click(screen, R.id.update_btn)
        assertEquals("Password do not match", alert(screen))
        // A wrong current password is refused, and the stored password on the server stays
        // secret1.
        type(screen, R.id.current_pwd, "wrong1")
        type(screen, R.id.confirm_pwd, "better2")
        click(screen, R.id.update_btn)
        waitFor { alert(screen) != "Password do not match" }
        // The refusal text is kept so that the next waitFor detects the alert the success
        // produces.
        val refused = alert(screen)
        assertEquals("secret1", server.user("ana@example.com")!!.password)
        type(screen, R.id.current_pwd, "secret1")
        click(screen, R.id.update_btn)
        waitFor { alert(screen) != refused }
        assertEquals("better2", server.user("ana@example.com")!!.password)
        // After a successful change the screen signs out and opens LoginActivity 1000 ms later.
        later(1000)
        assertEquals(LoginActivity::class.java.name, startedName(screen))
    }

    @Test
    fun anExpiredSessionOnAnyFuelScreenClearsPrefsAndOpensLogin() {
        val prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
        // Each screen below makes its request through Fuel; the unknown id "gone" gets the
        // expired-session answer.
        for (screen in listOf(ReferalManagemnetServices::class.java, Myprofile::class.java, NewsActivity::class.java, PointHistory::class.java,
                AboutActivity::class.java, ContactActivity::class.java)) {
            prefs.edit().putString("user_id", "gone").apply()
            val activity = launch(screen)
            waitFor { alert(activity) != null }
            // The screen's simple name is the failure message, so a failing assertion names the
            // screen.
            assertEquals(screen.simpleName, "Your session has expired, please sign in again", alert(activity))
            // The prefs are cleared and login is opened only after the 1500 ms alert delay.
            later(1500)
            assertNull(prefs.getString("user_id", null))
            assertEquals(LoginActivity::class.java.name, startedName(activity))
        }
    }
}
