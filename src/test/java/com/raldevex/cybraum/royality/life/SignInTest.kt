/*
 * Covers password sign-in, registration and password reset on LoginActivity and ForgotActivity,
 * plus Google and Facebook sign-in, all against the stub server. Social sign-ins run without Play
 * services or a network. For Google, LoginActivity is handed a restored GoogleSignInAccount as the
 * result of its request. For Facebook, the SDK's FacebookActivity runs and its web dialog is
 * steered to the success redirect. Both carry a token that jwt builds from base64url parts.
 * Outcomes are read from alert text, the MyPref preferences and the stub's user records.
 */
package com.raldevex.cybraum.royality.life

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import com.facebook.FacebookActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.raldevex.cybraum.royality.life.utils.APIClient
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SignInTest : AppTest() {
    /**
     * Re-read on each use, so values written by the app during the test are seen.
     */
    private val prefs get() = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE)
    /**
     * Returns values in key order, with null for a missing key, so one list compare also checks
     * absence.
     */
    private fun stored(vararg keys: String) = keys.map { prefs.getString(it, null) }

    /**
     * URL-safe, unpadded and unwrapped, which is the form of JWT segments.
     */
    private fun b64(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    /** An ID token as Google and the Facebook-to-Firebase path hand it on: a JWT carrying the user's claims. */
    private fun jwt(name: String, email: String, sub: String) =
        b64("""{"alg":"none"}""") + "." + b64(JSONObject().put("name", name).put("email", email).put("sub", sub).toString()) + ".sig"

    /** Taps the Google button and answers the SDK's sign-in request as Play services would, with a signed-in account. */
    private fun signInWithGoogle(login: LoginActivity, name: String, email: String, sub: String) {
        click(login, R.id.google_img)
        val request = shadowOf(login).nextStartedActivityForResult
        // The request code and target class show that the tap went through the Google SDK's
        // sign-in activity.
        assertEquals(111, request.requestCode)
        assertEquals(SignInHubActivity::class.java.name, request.intent.component!!.className)
        // The SDK's own restore-from-JSON factory: the only public way to make an account with an ID token.
        val account = GoogleSignInAccount.zaa(JSONObject().put("tokenId", jwt(name, email, sub)).put("email", email)
            .put("displayName", name).put("expirationTime", "4102444800").put("grantedScopes", JSONArray())
            .put("obfuscatedIdentifier", sub).toString())
        // The account is returned with RESULT_OK under the googleSignInAccount extra.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        waitFor { alert(login) != null }
    }

    private fun webView(v: View): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    @Test
    fun signInStoresUserAndOpensHome() {
        register("ana@example.com")
        val login = launch(LoginActivity::class.java)
        type(login, R.id.email_, "ana@example.com")
        type(login, R.id.edt_pass, "secret1")
        click(login, R.id.login_)
        waitFor { alert(login) != null }
        assertEquals("Login successful", alert(login))
        // A password sign-in stores the server's user id, the user's name and logintype normal.
        assertEquals(listOf(server.user("ana@example.com")!!.id, "Ana", "normal"), stored("user_id", "name", "logintype"))
        later(2000)
        assertEquals(HomeActivity::class.java.name, startedName(login))
        assertTrue(login.isFinishing)
    }

    @Test
    fun signInRejectsBadEmptyAndWrongInput() {
        register("ana@example.com")
        val login = launch(LoginActivity::class.java)
        // The email format check and the empty password check are asserted at once, without
        // waiting, before any server answer.
        type(login, R.id.email_, "ana@example")
        type(login, R.id.edt_pass, "secret1")
        click(login, R.id.login_)
        assertEquals("Invalid Email", alert(login))
        type(login, R.id.email_, "ana@example.com")
        type(login, R.id.edt_pass, "")
        click(login, R.id.login_)
        assertEquals("Password Should'nt be empty", alert(login))
        type(login, R.id.edt_pass, "wrong1")
        click(login, R.id.login_)
        // A wrong password alerts, stores no id and starts nothing, even after the delay.
        waitFor { alert(login) == "Invalid email or password" }
        later(2000)
        assertNull(prefs.getString("user_id", null))
        assertNull(startedName(login))
        APIClient.baseUrl = base + "moved/" // every path there answers 404
        val refused = launch(LoginActivity::class.java)
        type(refused, R.id.email_, "ana@example.com")
        type(refused, R.id.edt_pass, "secret1")
        click(refused, R.id.login_)
        // With every path answering 404, the outcome checked is the loader hidden again, with no
        // id stored and nothing started.
        waitFor { refused.findViewById<View>(R.id.progress_loader)!!.visibility == View.GONE }
        assertNull(prefs.getString("user_id", null))
        assertNull(startedName(refused))
    }

    @Test
    fun storedUserSkipsSignInToHome() {
        signedIn()
        val login = launch(LoginActivity::class.java)
        // A stored user id alone sends LoginActivity straight to home, and it finishes itself.
        assertEquals(HomeActivity::class.java.name, startedName(login))
        assertTrue(login.isFinishing)
    }

    @Test
    fun registerChecksFieldsInOrderThenTheServer() {
        register("ana@example.com")
        val login = launch(LoginActivity::class.java)
        click(login, R.id.new_user)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.signup)!!.visibility)
        // A 9-digit phone still fails the 10-digit minimum, and bea@ passes the empty check but
        // not the format one. 12345 is below 6 characters. The email entered last is already
        // registered, so the final submit reaches the server and is refused.
        val steps = listOf( // each alert, then the entry that moves the check past it
            Triple("Empty Name", R.id.edt_name, "Bea"),
            Triple("Phone No should be minimum 10", R.id.edt_phone, "050123456"),
            Triple("Phone No should be minimum 10", R.id.edt_phone, "0501234567"),
            Triple("Empty Email", R.id.edt_email, "bea@"),
            Triple("Invalid Email", R.id.edt_email, "ana@example.com"),
            Triple("Password must contain minimum 6 characters", R.id.edt_pass_reg, "12345"),
            Triple("Password must contain minimum 6 characters", R.id.edt_pass_reg, "secret2"),
            Triple("Password do not match", R.id.edt_pass_conf, "secret2"))
        for ((message, field, value) in steps) {
            click(login, R.id.submit_)
            assertEquals(message, alert(login))
            type(login, field, value)
        }
        click(login, R.id.submit_)
        waitFor { alert(login) == "This email is already registered" }
        later(2000)
        // A refused registration leaves email_id unset.
        assertNull(prefs.getString("email_id", null))
        assertNull(startedName(login))
    }

    @Test
    fun registerCreatesUserAndReopensSignInWithEmail() {
        val login = launch(LoginActivity::class.java)
        click(login, R.id.new_user)
        listOf(R.id.edt_name to "Bea", R.id.edt_phone to "0501234567", R.id.edt_email to "bea@example.com",
            R.id.edt_pass_reg to "secret2", R.id.edt_pass_conf to "secret2").forEach { (field, value) -> type(login, field, value) }
        click(login, R.id.submit_)
        waitFor { alert(login) != null }
        assertEquals("Registration successful, please sign in", alert(login))
        assertEquals("Bea" to "0501234567", server.user("bea@example.com")!!.let { it.name to it.phone })
        // Success stores the email, and the reopened login screen is prefilled from it, though no
        // user id is stored yet.
        assertEquals("bea@example.com", prefs.getString("email_id", null))
        later(2000)
        assertTrue(login.isFinishing)
        val again = next(login) as LoginActivity
        assertEquals("bea@example.com", text(again, R.id.email_))
        assertNull(prefs.getString("user_id", null))
    }

    @Test
    fun forgotPasswordSendsLinkThenOpensMain() {
        register("ana@example.com")
        val forgot = launch(ForgotActivity::class.java)
        type(forgot, R.id.email, "ana@example.com")
        click(forgot, R.id.reset)
        waitFor { alert(forgot) != null }
        assertEquals("A link to reset your password has been sent to ana@example.com", alert(forgot))
        // The move to MainActivity is delayed, so the clock is advanced before checking.
        later(1500)
        assertEquals(MainActivity::class.java.name, startedName(forgot))
    }

    @Test
    fun forgotPasswordRejectsInvalidAndUnknownEmail() {
        val forgot = launch(ForgotActivity::class.java)
        type(forgot, R.id.email, "nobody@")
        click(forgot, R.id.reset)
        // The format is checked before the server answers that the address is unknown.
        assertEquals("Enter a valid email", alert(forgot))
        type(forgot, R.id.email, "nobody@example.com")
        click(forgot, R.id.reset)
        waitFor { alert(forgot) == "No account is registered with this email" }
        later(1500)
        assertNull(startedName(forgot))
    }

    @Test
    fun googleSignInOfKnownUserOpensHome() {
        register("ana@example.com")
        val login = launch(LoginActivity::class.java)
        signInWithGoogle(login, "Ana G", "ana@example.com", "g-1")
        assertEquals("Login successful", alert(login))
        assertEquals(listOf(server.user("ana@example.com")!!.id, "Ana G", "social"), stored("user_id", "name", "logintype"))
        later(2000)
        assertEquals(HomeActivity::class.java.name, startedName(login))
    }

    @Test
    fun googleSignInFailureShowsToastOnly() {
        val login = launch(LoginActivity::class.java)
        click(login, R.id.google_img)
        // The plain next intent is taken here, because the real SignInHubActivity is run with it
        // instead of faking its answer.
        val request = shadowOf(login).nextStartedActivity
        // The SDK's real sign-in screen: with no Play services on the device it answers SIGN_IN_FAILED (12500).
        val hub = Robolectric.buildActivity(SignInHubActivity::class.java, request)
        // Setting the calling activity before setup lets the hub return its result to
        // LoginActivity.
        shadowOf(hub.get()).setCallingActivity(ComponentName(login, LoginActivity::class.java))
        hub.setup()
        // The hub's result is passed on unchanged. later(0) runs pending work before the toast is
        // read.
        shadowOf(login).receiveResult(request, shadowOf(hub.get()).resultCode, shadowOf(hub.get()).resultIntent)
        later(0)
        assertEquals("signInWithCredential:failed!", ShadowToast.getTextOfLatestToast())
        assertNull(alert(login))
        assertNull(startedName(login))
    }

    @Test
    fun facebookSignInOfKnownUserOpensHome() {
        register("ana@example.com")
        shadowOf(context as Application).grantPermissions(Manifest.permission.INTERNET) // granted at install
        val login = launch(LoginActivity::class.java)
        click(login, R.id.fb_img)
        val request = shadowOf(login).nextStartedActivityForResult
        // The SDK's own login screen, started as the app started it; it shows Facebook's web login dialog.
        val screen = Robolectric.buildActivity(FacebookActivity::class.java, request.intent)
        shadowOf(screen.get()).setCallingActivity(ComponentName(login, LoginActivity::class.java))
        val fb = screen.setup().get()
        // The web login lives in the dialog the SDK shows, so the dialog's decor view is searched
        // for it.
        val web = webView(ShadowDialog.getLatestDialog().window!!.decorView)!!
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("https://m.facebook.com/"))
        // Facebook's page ends by redirecting to fbconnect://success with the token and a signed request.
        val redirect = "fbconnect://success#access_token=" + Uri.encode(jwt("Ana F", "ana@example.com", "f-1")) +
            "&expires_in=3600&granted_scopes=public_profile%2Cemail&signed_request=" + Uri.encode("sig." + b64("""{"user_id":"f-1"}"""))
        // Handing the redirect to the WebViewClient completes the SDK's login, and
        // FacebookActivity finishes with its result.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, redirect)
        later(0)
        assertTrue(fb.isFinishing)
        // The finished activity's result code and intent are relayed to LoginActivity by hand.
        shadowOf(login).receiveResult(request.intent, shadowOf(fb).resultCode, shadowOf(fb).resultIntent)
        waitFor { alert(login) != null }
        assertEquals("Login successful", alert(login))
        // Social sign-ins store logintype social, with the name taken from the token.
        assertEquals(listOf(server.user("ana@example.com")!!.id, "Ana F", "social"), stored("user_id", "name", "logintype"))
        later(2000)
        assertEquals(HomeActivity::class.java.name, startedName(login))
    }

    @Test
    fun newSocialUserAddsPhoneInPopupThenOpensHome() {
        val login = launch(LoginActivity::class.java)
        signInWithGoogle(login, "Gil", "gil@example.com", "g-2")
        assertEquals("Please add your phone number to continue", alert(login))
        val user = server.user("gil@example.com")!!
        // An unknown social user is created with loginType google and the token's sub as uniqueId.
        // No session is stored until a phone number is given.
        assertEquals("google" to "g-2", user.loginType to user.uniqueId)
        val popup = shadowOf(context as Application).latestPopupWindow
        assertTrue(popup.isShowing)
        assertNull(prefs.getString("user_id", null))
        val form = popup.contentView!!
        form.findViewById<View>(R.id.submit_popup)!!.performClick()
        // An empty phone is rejected in the popup before any request.
        assertEquals("Phone No Should'nt be empty", alert(login))
        form.findViewById<EditText>(R.id.phone_popup)!!.setText("0509876543")
        form.findViewById<View>(R.id.submit_popup)!!.performClick()
        waitFor { alert(login) == "Phone number updated" }
        assertEquals("0509876543", server.user("gil@example.com")!!.phone)
        // Only after the phone update are the user id and name stored, the popup closed and home
        // opened.
        assertEquals(listOf(user.id, "Gil"), stored("user_id", "name"))
        later(2000)
        assertFalse(popup.isShowing)
        assertEquals(HomeActivity::class.java.name, startedName(login))
    }
}
