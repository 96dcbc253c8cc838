/*
 * Drives the home screen and its sidebar pages under Robolectric against the stub backend held in
 * server. The tests cover each tile opening its screen, sharing the referral code, the update
 * prompt, the expired-session path and the content pages. Each test signs in or seeds the shared
 * preferences, launches one activity and waits for the asynchronous server reply. It then reads
 * views or the next started intent. The update test swaps in a second stub before anything is
 * launched, so the app talks to the edited content from the start.
 */
package com.raldevex.cybraum.royality.life

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import backend.BackendStub
import backend.StubWiring
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.gson.JsonParser
import com.raldevex.cybraum.royality.life.sidebar.AboutActivity
import com.raldevex.cybraum.royality.life.sidebar.ContactActivity
import com.raldevex.cybraum.royality.life.sidebar.PrivacyActivity
import com.raldevex.cybraum.royality.life.sidebar.TermsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class HomeTest : AppTest() {
    @Test
    fun homeShowsUnreadCountAndOpensEveryScreen() {
        signedIn()
        val home = launch(HomeActivity::class.java)
        // The count is filled from a server reply, so the test waits for non-empty text before
        // asserting on its value.
        waitFor { text(home, R.id.count).isNotEmpty() }
        assertEquals("1", text(home, R.id.count))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.linr_noti_img)!!.visibility)
        // Maps each tile id to its target class name relative to the app package. Sidebar screens
        // carry their subpackage prefix, and names are spelled as the app spells them.
        val screens = mapOf(
            R.id.home_notifications to "sidebar.NotificationActivity", R.id.home_news to "NewsActivity",
            R.id.home_points to "PointHistory", R.id.home_refer to "ContactManagementActivity",
            R.id.home_contacts to "ReferalManagement", R.id.home_status to "ReferalStatusActivity",
            R.id.home_profile to "sidebar.Myprofile", R.id.home_password to "sidebar.ChanagePasswordActivity",
            R.id.home_about to "sidebar.AboutActivity", R.id.home_contact to "sidebar.ContactActivity",
            R.id.home_privacy to "sidebar.PrivacyActivity", R.id.home_terms to "sidebar.TermsActivity",
            R.id.home_friend to "sidebar.RefereAfriend")
        // Every tile is clicked on the same home instance and checked at once, so a tile that
        // starts the wrong screen fails at that tile.
        for ((id, screen) in screens) {
            click(home, id)
            assertEquals("com.raldevex.cybraum.royality.life.$screen", startedName(home))
        }
    }

    @Test
    fun referAFriendSharesTheUsersOwnCode() {
        val email = "ana@example.com"
        signedIn(email)
        val home = launch(HomeActivity::class.java)
        waitFor { text(home, R.id.count).isNotEmpty() }
        click(home, R.id.home_friend)
        val friend = next(home)
        // The expected code is read from the stub's record for this user, so the test follows
        // whatever code the server assigned.
        val code = server.user(email)!!.referralCode
        assertEquals(code, text(friend, R.id.textView4))
        click(friend, R.id.reset)
        // The share button wraps the sharing intent in a chooser. The inner intent rides in
        // EXTRA_INTENT, and its text must equal the code.
        val chooser = shadowOf(friend).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(code, share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun anUpdateIsOfferedWhenTheServerHasAnotherVersion() {
        // Replaces the running stub with one serving a temporary copy of the content file whose
        // androidVersion reads 2.0 instead of 1.0.
        server.stop()
        val content = File.createTempFile("content", ".json")
        // The replace matches only that exact text and spacing; otherwise the copy is identical to
        // the stock file.
        content.writeText(File("stubs/backend/content.json").readText().replace("\"androidVersion\": \"1.0\"", "\"androidVersion\": \"2.0\""))
        server = BackendStub(content)
        // The new base is stored and handed to the app before sign-in, so both the sign-in and
        // HomeActivity reach the edited server.
        base = server.start()
        StubWiring.pointAppAt(base)
        signedIn()
        val home = launch(HomeActivity::class.java)
        waitFor { ShadowDialog.getLatestDialog() is SweetAlertDialog }
        // Confirming the dialog opens UpdateFragment, which starts a market intent for the app's
        // package and then finishes itself.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.confirm_button)!!.performClick()
        val update = next(home)
        assertEquals(UpdateFragment::class.java, update.javaClass)
        val store = shadowOf(update).nextStartedActivity
        assertEquals("market://details?id=com.raldevex.cybraum.royality.life", store.dataString)
        assertTrue(update.isFinishing)
    }

    @Test
    fun anUnknownUserIsToldAndSentToTheMainScreen() {
        // Stores an id the stub does not know, without signing in, so the home screen's user
        // lookup fails.
        context.getSharedPreferences("MyPref", 0).edit().putString("user_id", "no-such-user").apply()
        val home = launch(HomeActivity::class.java)
        waitFor { alert(home) != null }
        assertEquals("Your session has expired, please sign in again", alert(home))
        assertEquals(View.GONE, home.findViewById<View>(R.id.noti_img)!!.visibility)
        // The move to MainActivity is delayed, so the clock is advanced 1500 ms before checking
        // the started intent.
        later(1500)
        assertEquals(MainActivity::class.java.name, startedName(home))
    }

    @Test
    fun termsAndPrivacyLoadTheirPagesAndHideTheLoader() {
        val login = launch(LoginActivity::class.java)
        // Both links are on the login screen, so this test needs no sign-in.
        for ((link, screen) in listOf(R.id.termscondition to TermsActivity::class.java, R.id.policy to PrivacyActivity::class.java)) {
            click(login, link)
            val page = next(login)
            assertEquals(screen, page.javaClass)
            val web = page.findViewById<WebView>(R.id.webView)!!
            assertTrue(shadowOf(web).lastLoadedUrl.startsWith("https://app.portal.example/v2/api/"))
            // The shadow WebView never loads pages, so the loader stays visible until
            // onPageFinished is called directly on the page's client.
            assertEquals(View.VISIBLE, page.findViewById<View>(R.id.progress_loader)!!.visibility)
            shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
            assertEquals(View.GONE, page.findViewById<View>(R.id.progress_loader)!!.visibility)
        }
    }

    @Test
    fun aboutAndContactShowTheServersContent() {
        signedIn()
        val about = launch(AboutActivity::class.java)
        // Expected texts come from the stub content file: about.about, and the address, email and
        // phone fields of contact.
        val content = JsonParser().parse(File("stubs/backend/content.json").readText()).asJsonObject
        waitFor { text(about, R.id.about_company).isNotEmpty() }
        assertEquals(content["about"].asJsonObject["about"].asString, text(about, R.id.about_company))
        val contact = launch(ContactActivity::class.java)
        waitFor { text(contact, R.id.phone).isNotEmpty() }
        val expected = content["contact"].asJsonObject
        assertEquals(expected["address"].asString, text(contact, R.id.address))
        assertEquals(expected["email"].asString, text(contact, R.id.email))
        assertEquals(expected["phone"].asString, text(contact, R.id.phone))
    }
}
