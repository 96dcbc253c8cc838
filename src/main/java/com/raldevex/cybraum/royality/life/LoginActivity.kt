/*
 * Presents sign-in and sign-up forms on one screen and logs a user into the app's server by email
 * and password, by Google or by Facebook. On success it stores the returned member id under
 * user_id in the MyPref preferences and moves to HomeActivity. Each path sends the device
 * ANDROID_ID, the platform tag android and the Firebase instance token through a Retrofit
 * interface built in onCreate, and it treats the server's status string "true" as success. Google
 * and Facebook first sign in to Firebase only to read the user's name, email and uid, pass them to
 * SocialLogin, then sign out. When the social call is refused, a phone-number popup appears, and
 * its submit sends that number with the social_id kept from the social response.
 */
package com.raldevex.cybraum.royality.life

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.chootdev.csnackbar.Duration
import com.chootdev.csnackbar.Snackbar
import com.chootdev.csnackbar.Type
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.iid.FirebaseInstanceId
import com.jakewharton.rxbinding2.widget.RxTextView
import com.raldevex.cybraum.royality.life.inter.LoginInterface
import com.raldevex.cybraum.royality.life.inter.PhoneInterface
import com.raldevex.cybraum.royality.life.inter.RegisterInterface
import com.raldevex.cybraum.royality.life.inter.SocialInterface
import com.raldevex.cybraum.royality.life.model.LoginResponse
import com.raldevex.cybraum.royality.life.model.PhoneData
import com.raldevex.cybraum.royality.life.model.SignupData
import com.raldevex.cybraum.royality.life.model.SocialLoginData
import com.raldevex.cybraum.royality.life.sidebar.PrivacyActivity
import com.raldevex.cybraum.royality.life.sidebar.TermsActivity
import com.raldevex.cybraum.royality.life.utils.APIClient
import com.tapadoo.alerter.Alerter
import com.tuyenmonkey.mkloader.MKLoader
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {
    /**
     * Device identifier read in onCreate and sent with the sign-in, sign-up and social requests.
     */
    lateinit var android_id: String
    lateinit var registerInterface: RegisterInterface
    lateinit var loginInterface: LoginInterface
    lateinit var socialInterface: SocialInterface
    lateinit var phoneInterface: PhoneInterface

    lateinit var auth: FirebaseAuth
    private lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var mAuth: FirebaseAuth
    var loginButton: LoginButton? = null
    var callbackManager: CallbackManager? = null
    /**
     * Milliseconds each success path waits, with its alert showing, before switching activity.
     */
    val SPLASH_DISPLAY_LENGTH: Int = 2000
    /**
     * Request code that tells onActivityResult the result belongs to the Google account picker.
     */
    val RC_SIGN_IN = 111
    /**
     * Set from the last SocialLogin response and read by PhoneNumberUpdate; name below is the
     * server username taken from the same response.
     */
    var social_id: String? = ""
    var name: String? = ""
    /**
     * Inflated once in onCreate and reused by every popup; it holds the phone field, the submit
     * button and the loader.
     */
    internal lateinit var phone_popup_view: View
    internal var refreshedToken: String? = null
    /**
     * Assigned by ShowPopup, so it is only usable after the popup has been shown at least once.
     */
    internal lateinit var phone_popupwindow: PopupWindow
    var result: String? = null
    /**
     * Time of the previous back press in milliseconds, 0 before the first press.
     */
    private var back_pressed: Long = 0
    /**
     * Sets up the views, the listeners and the saved state; the lint suppression covers reading
     * ANDROID_ID. A non-null saved user_id starts HomeActivity and finishes this activity, but
     * finish() does not return, so the rest of this method still runs on the finishing instance.
     */
    @SuppressLint("HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before the content view is attached, so the window starts full-screen.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        super.onCreate(savedInstanceState)
        // The layout holds a Facebook LoginButton, so the SDK is initialised before the layout is
        // inflated.
        FacebookSdk.sdkInitialize(this)
        setContentView(R.layout.activity_register)
        android_id = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)

        // email_id is written only by a successful registration; after registration restarts this
        // activity, it pre-fills the sign-in email field.
        val preferences = getSharedPreferences("MyPref", MODE_PRIVATE)
        val user_id = preferences.getString("user_id", null)
        val email_id = preferences.getString("email_id", null)

        // A missing key gives null, which also passes this check and leaves the field with empty
        // text.
        if (email_id != "") {
            findViewById<TextInputEditText>(R.id.email_).setText(email_id)
        }

        if (user_id != null) {
            startActivity(Intent(applicationContext, HomeActivity::class.java))
            finish()
        }

        findViewById<TextView>(R.id.forgot).setOnClickListener {
            val intent = Intent(applicationContext, ForgotActivity::class.java)
            startActivity(intent)
        }

        findViewById<TextView>(R.id.termscondition).setOnClickListener {
            val intent = Intent(applicationContext, TermsActivity::class.java)
            startActivity(intent)
        }

        findViewById<TextView>(R.id.policy).setOnClickListener {
            val intent = Intent(applicationContext, PrivacyActivity::class.java)
            startActivity(intent)
        }

        // One Retrofit service per endpoint group, all built from the shared APIClient; they must
        // exist before any listener below fires.
        registerInterface = APIClient.getClient().create(RegisterInterface::class.java)
        loginInterface = APIClient.getClient().create(LoginInterface::class.java)
        socialInterface = APIClient.getClient().create(SocialInterface::class.java)
        phoneInterface = APIClient.getClient().create(PhoneInterface::class.java)

        // The phone popup content is inflated a single time here; ShowPopup and PhoneNumberUpdate
        // both look up its loader and field by id on this same view.
        val phone_inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        phone_popup_view = phone_inflater.inflate(
            R.layout.actvity_phonenumber,
            null
        )

        phone_popup_view.findViewById<Button>(R.id.submit_popup)
            .setOnClickListener {
                val observable = RxTextView.text(phone_popup_view.findViewById<TextInputEditText>(R.id.phone_popup))
                // Only emptiness is checked here; text of any length goes to PhoneNumberUpdate,
                // which also needs social_id set by an earlier SocialLogin.
                if ("${phone_popup_view.findViewById<TextInputEditText>(R.id.phone_popup).text}".length > 0) {
                    PhoneNumberUpdate("${phone_popup_view.findViewById<TextInputEditText>(R.id.phone_popup).text}")
                } else {
                    Alerter.create(this@LoginActivity).setTitle("Phone No Should'nt be empty").setBackgroundColorRes(R.color.colorAccent).show()
                }
            }

        // The two images act as tabs: existing user shows the sign-in panel and hides sign-up, new
        // user does the reverse, and each swaps the white and black icons.
        findViewById<ImageView>(R.id.ext_user).setOnClickListener {
            findViewById<ImageView>(R.id.ext_user).setImageResource(R.drawable.exuserwhite)
            findViewById<ImageView>(R.id.new_user).setImageResource(R.drawable.newusrblck)
            findViewById<LinearLayout>(R.id.signup).visibility = View.GONE
            findViewById<LinearLayout>(R.id.signin).visibility = View.VISIBLE

        }
        findViewById<ImageView>(R.id.new_user).setOnClickListener {
            findViewById<ImageView>(R.id.ext_user).setImageResource(R.drawable.exiblack)
            findViewById<ImageView>(R.id.new_user).setImageResource(R.drawable.newusrwhite)
            findViewById<LinearLayout>(R.id.signup).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.signin).visibility = View.GONE


        }

        // Requesting an ID token is what lets firebaseAuthWithGoogle build a Firebase credential
        // from the chosen account.
        var gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)

        auth = FirebaseAuth.getInstance()
        // callbackManager receives every activity result not tagged RC_SIGN_IN, which is how the
        // Facebook button's callback below gets its login result.
        callbackManager = CallbackManager.Factory.create()

        findViewById<Button>(R.id.login_).setOnClickListener {
            val intent = Intent(applicationContext, HomeActivity::class.java)
            startActivity(intent)
            finish()
        }

        // The Facebook image only forwards the tap to the LoginButton, so the button's read
        // permissions and registered callback apply.
        findViewById<ImageView>(R.id.fb_img).setOnClickListener {
            findViewById<LoginButton>(R.id.fbt).performClick()
        }
        findViewById<ImageView>(R.id.google_img).setOnClickListener {
            signIn()
        }

        findViewById<LoginButton>(R.id.fbt).setReadPermissions("email", "public_profile")
        // On success the Facebook token goes to Firebase, then the Facebook session is logged out
        // at once; only the Firebase sign-in started in handleFacebookAccessToken carries the user
        // forward. Cancel and error show nothing.
        findViewById<LoginButton>(R.id.fbt).registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                handleFacebookAccessToken(loginResult.accessToken)
                LoginManager.getInstance().logOut()
            }

            override fun onCancel() {
            }

            override fun onError(error: FacebookException) {
            }
        })

        findViewById<Button>(R.id.login_).setOnClickListener {

            fun String.isEmailValid(): Boolean {
                return !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this).matches()
            }

            if ("${findViewById<TextInputEditText>(R.id.email_).text}".isEmailValid()) {
                if ("${findViewById<TextInputEditText>(R.id.edt_pass).text}".length > 0) {

                    login()
                } else {
                    Alerter.create(this).setTitle("Password Should'nt be empty").setBackgroundColorRes(R.color.colorAccent).show()

                }
            } else {
                Alerter.create(this).setTitle("Invalid Email").setBackgroundColorRes(R.color.colorAccent).show()

            }


        }


        // Checks the sign-up fields in a fixed order and reports only the first failure: empty
        // name, phone under 10 characters, empty email, invalid email, password under 6
        // characters, then password and confirmation differing. For example, name "Ann", phone
        // "98765" and an empty email stop at the phone alert. Length counts characters, not
        // digits, so "12345abcde" passes the phone check.
        findViewById<Button>(R.id.submit_).setOnClickListener {
            val pass = "${findViewById<TextInputEditText>(R.id.edt_pass_reg).text}"
            fun String.isEmailValid(): Boolean {
                return !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this).matches()
            }

            if ("${findViewById<TextInputEditText>(R.id.edt_name).text}".length == 0) {
                Alerter.create(this).setTitle("Empty Name").setBackgroundColorRes(R.color.colorAccent).show()

            } else if ("${findViewById<TextInputEditText>(R.id.edt_phone).text}".length < 10) {

                Alerter.create(this).setTitle("Phone No should be minimum 10").setBackgroundColorRes(R.color.colorAccent).show()

            } else if ("${findViewById<TextInputEditText>(R.id.edt_email).text}".length == 0) {
                Alerter.create(this).setTitle("Empty Email").setBackgroundColorRes(R.color.colorAccent).show()

            } else if (!"${findViewById<TextInputEditText>(R.id.edt_email).text}".isEmailValid()) {
                Alerter.create(this).setTitle("Invalid Email").setBackgroundColorRes(R.color.colorAccent).show()


            } else if ("${findViewById<TextInputEditText>(R.id.edt_pass_reg).text}".length < 6) {

                Alerter.create(this).setTitle("Password must contain minimum 6 characters").setBackgroundColorRes(R.color.colorAccent).show()

            } else if (pass != "${findViewById<TextInputEditText>(R.id.edt_pass_conf).text}") {
                Alerter.create(this).setTitle("Password do not match").setBackgroundColorRes(R.color.colorAccent).show()


            } else {

                register()
            }
        }
    }

    /**
     * Sends the number typed in the popup with the social_id kept from the last SocialLogin
     * response; social_id must be non-null here or the !! throws. On status "true" it saves
     * social_id as user_id and the server username as name, shows the message, and after
     * SPLASH_DISPLAY_LENGTH ms closes the popup and opens HomeActivity. phone_popupwindow is set
     * by then, because this method is reached only from the popup's own button.
     */
    private fun PhoneNumberUpdate(phone_: String) {
        phone_popup_view.findViewById<MKLoader>(R.id.progress_popup).visibility = View.VISIBLE
        phoneInterface.phoneResources(social_id!!, phone_).enqueue(object : Callback<PhoneData> {
            override fun onResponse(call: Call<PhoneData>, response: Response<PhoneData>) {
                Log.d("TAG", "" + response.code());
                phone_popup_view.findViewById<MKLoader>(R.id.progress_popup).visibility = View.GONE
                val resource = response.body()
                val status = resource?.status
                val message = resource?.message

                if (status == "true") {
                    getSharedPreferences("MyPref", MODE_PRIVATE).edit().putString("user_id", social_id).putString("name", name).apply()
                    phone_popup_view.findViewById<MKLoader>(R.id.progress_popup).visibility = View.GONE
                    Alerter.create(this@LoginActivity).setTitle(message).setBackgroundColorRes(R.color.colorAccent).show()

                    Handler().postDelayed({
                        phone_popupwindow.dismiss()
                        val intent = Intent(applicationContext, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }, SPLASH_DISPLAY_LENGTH.toLong())
                } else {
                    Alerter.create(this@LoginActivity).setTitle(message).setBackgroundColorRes(R.color.colorAccent).show()
                }
            }

            // A network failure only hides the loader; no message is shown, and the popup stays
            // open for another try.
            override fun onFailure(call: Call<PhoneData>, t: Throwable) {
                call.cancel()
                phone_popup_view.findViewById<MKLoader>(R.id.progress_popup).visibility = View.GONE
            }
        })
    }

    /**
     * Returns true only when every character is an ASCII digit or letter, so accented letters,
     * spaces and symbols give false. An empty string gives true because the loop never runs.
     */
    fun isAlphanumeric(str: String): Boolean {
        val n = str.length
        for (i in 0 until n) {
            val ch = str[i]
            if (!(ch in '0'..'9' ||
                            ch in 'A'..'Z' ||
                            ch in 'a'..'z')
            ) {
                return false
            }
        }
        return true
    }


    /**
     * Posts the sign-in form with the device id, the platform tag and the Firebase token. On
     * status "true" it saves memberId as user_id, the name and logintype normal, shows the server
     * message and opens HomeActivity after SPLASH_DISPLAY_LENGTH ms; any other status only shows
     * the message.
     */
    private fun login() {
        findViewById<MKLoader>(R.id.progress_loader).visibility = View.VISIBLE

        val email = "${findViewById<TextInputEditText>(R.id.email_).text}"
        val password = "${findViewById<TextInputEditText>(R.id.edt_pass).text}"

        // The token is placed in a string template, so a token that is not yet available is sent
        // as the text null.
        loginInterface.loginResources(email, password, android_id, "android", "${FirebaseInstanceId.getInstance().getToken()}").enqueue(object : Callback<LoginResponse> {
            override
            fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                Log.d("TAG", "" + response.code());
                findViewById<MKLoader>(R.id.progress_loader).visibility = View.GONE
                // A response with no parsed body, such as an HTTP error, leaves status null, so it
                // falls to the else branch with a null title.
                val resource = response.body()
                val status = resource?.status
                val message = resource?.message
                val data = resource?.data


                if (status == "true") {
                    val preferences = getSharedPreferences("MyPref", MODE_PRIVATE)
                    val editor = preferences.edit()
                    editor.putString("user_id", data?.memberId)
                    editor.putString("name", data?.name)
                    editor.putString("logintype", "normal")
                    editor.apply()

                    findViewById<MKLoader>(R.id.progress_loader).visibility = View.GONE
                    Alerter.create(this@LoginActivity).setTitle(message).setBackgroundColorRes(R.color.colorAccent).show()

                    // The delay keeps the alert visible before this activity finishes; user_id is
                    // already saved, so any later start of this screen also skips to HomeActivity.
                    Handler().postDelayed({
                        val intent = Intent(applicationContext, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }, SPLASH_DISPLAY_LENGTH.toLong())
                } else {
                    Alerter.create(this@LoginActivity).setTitle(message).setBackgroundColorRes(R.color.colorAccent).show()
                }
            }

            override
            fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                call.cancel()
                findViewById<MKLoader>(R.id.progress_loader).visibility = View.GONE

            }
        })
    }

    /**
     * Posts every sign-up field, including the confirmation and the referral code, plus the device
     * id, the platform tag and the Firebase token. Success does not log the user in: it stores
     * only the email as email_id and restarts this activity after SPLASH_DISPLAY_LENGTH ms, so the
     * new instance shows that email in the sign-in field.
     */
    private fun register() {
        findViewById<MKLoader>(R.id.progress_loader).visibility = View.VISIBLE
        val name = "${findViewById<TextInputEditText>(R.id.edt_name).text}"
        val email = "${findViewById<TextInputEditText>(R.id.edt_email).text}"
        val phone = "${findViewById<TextInputEditText>(R.id.edt_phone).text}"
        val password = "${findViewById<TextInputEditText>(R.id.edt_pass_reg).text}"
        val Confirm_password = "${findViewById<TextInputEditText>(R.id.edt_pass_conf).text}"
        val referral_code = "${findViewById<TextInputEditText>(R.id.edt_ref_id).text}"

        registerInterface.registerResources(name, email, phone, password, Confirm_password, referral_code, android_id, "android", "${FirebaseInstanceId.getInstance().getToken()}").enqueue(object : Callback<SignupData> {
            override fun onResponse(call: Call<SignupData>, response: Response<SignupData>) {
                Log.d("TAG", "" + response.code());
                findViewById<MKLoader>(R.id.progress_loader).visibility = View.GONE
                val resource = response.body()
                val status = resource?.status
                val message = resource?.message

                if (status == "true") {
                    val preferences = getSharedPreferences("MyPref", MODE_PRIVATE)
                    // user_id is read only for the log line below; registration never writes it.
                    val user_id = preferences.getString("user_id", null)

                    val editor = preferences.edit()
                    editor.putString("email_id", "${findViewById<TextInputEditText>(R.id.edt_email).text}")
                    editor.apply()
                    println("useridss" + user_id)

                    findViewById<MKLoader>(R.id.progress_loader).visibility = View.GONE
                    Alerter.create(this@LoginActivity).setTitle(message).setBackgroundColorRes(R.color.colorAccent).show()

                    // Starting a fresh LoginActivity and finishing this one resets both forms;
                    // since user_id is not stored, the new instance stays on this screen.
                    Handler().postDelayed({
                        val intent = Intent(applicationContext, LoginActivity::class.java)
                        startActivity(intent)
                        finish()
                    }, SPLASH_DISPLAY_LENGTH.toLong())
                } else {
                    Alerter.create(this@LoginActivity).setTitle(message).setBackgroundColorRes(R.color.colorAccent).show()
                }
            }

            override fun onFailure(call: Call<SignupData>, t: Throwable) {
                call.cancel()
                findViewById<MKLoader>(R.id.progress_loader).visibility = View.GONE

            }
        })
    }

    /**
     * Launches Google's account picker; its result comes back through onActivityResult under
     * RC_SIGN_IN.
     */
    private fun signIn() {
        val signInIntent = googleSignInClient.signInIntent


        startActivityForResult(signInIntent, RC_SIGN_IN)

    }

    /**
     * Routes results by request code: RC_SIGN_IN goes to the Google handler, and every other code
     * goes to the Facebook callbackManager. A Google ApiException, which includes the user
     * cancelling the picker, shows a failure toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = task.getResult(ApiException::class.java)!!
                firebaseAuthWithGoogle(account)
            } catch (e: ApiException) {
                Toast.makeText(this, "signInWithCredential:failed!", Toast.LENGTH_LONG).show()
            }
        } else callbackManager!!.onActivityResult(requestCode, resultCode, data)

    }

    public override fun onStart() {
        super.onStart()
        auth.currentUser
    }


    //create the google credential
    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        // The second argument is the access token, left null; the ID token alone identifies the
        // Google account to Firebase.
        val credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null)

        //on successful sign-in shows a toast and logs the user in on the server
        auth.signInWithCredential(credential).addOnCompleteListener(this, OnCompleteListener { task ->
            if (task.isSuccessful) {
                Toast.makeText(this, "signInWithCredential:success!", Toast.LENGTH_LONG).show()

                // The Firebase uid becomes the social id sent to the server; a null display name
                // would throw at the !! in either branch.
                val user = auth.currentUser
                if (user != null) {
                    if (user.email != null) {

                        val personName = user.displayName
                        val personEmail = user.email
                        val personId = user.uid

                        SocialLogin(personName!!, personEmail!!, personId, android_id, "google")

                    } else {

                        val personName = user.displayName
                        val personEmail = user.displayName
                        val personId = user.uid

                        SocialLogin(personName!!, personEmail!!, personId, android_id, "google")
                    }
                }

                // Signing out of Firebase and the Google client after the values reach SocialLogin
                // makes the next tap on the Google image start a fresh sign-in. The server call
                // already started does not depend on these sessions.
                FirebaseAuth.getInstance().signOut();
                googleSignInClient.signOut().addOnCompleteListener(this, OnCompleteListener<Void> { })
            }

        })
    }

    /**
     * Logs in a social user on the server with name, email, Firebase uid, device id and login_type
     * (google or facebook). social_id and name are set from the response before the status check,
     * so a refused login still leaves them for the phone popup. On status "true" the user id, the
     * given name and logintype social are saved and HomeActivity opens after the delay; otherwise
     * the message shows and ShowPopup asks for a phone number.
     */
    private fun SocialLogin(personName: String, personEmail: String, personId: String, deviceid: String, login_type: String) {
        findViewById<MKLoader>(R.id.progress_loader).visibility = View.VISIBLE

        socialInterface.socialResources(personName, personEmail, personId, deviceid, login_type, "android", "${FirebaseInstanceId.getInstance().getToken()}").enqueue(object : Callback<SocialLoginData> {
            override
            fun onResponse(call: Call<SocialLoginData>, response: Response<SocialLoginData>) {
                Log.d("TAG", "" + response.code());
                findViewById<MKLoader>(R.id.progress_loader).visibility = View.GONE
                val resource = response.body()
                val status = resource?.status
                val message = resource?.message

                social_id = resource?.userid
                name = resource?.username
                println("<soc>>>>>>>>>>>>>>>>>>>>>>>>"+social_id)
                if (status == "true") {
                    val preferences = getSharedPreferences("MyPref", MODE_PRIVATE)
                    val editor = preferences.edit()
                    editor.putString("user_id", resource?.userid)
                    // The locally known name is stored here, whereas PhoneNumberUpdate stores the
                    // server's username.
                    editor.putString("name", "${personName}")
                    editor.putString("logintype", "social")
                    editor.apply()

                    findViewById<MKLoader>(R.id.progress_loader).visibility = View.GONE
                    Alerter.create(this@LoginActivity).setTitle(message).setBackgroundColorRes(R.color.colorAccent).show()

                    Handler().postDelayed({
                        val intent = Intent(applicationContext, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }, SPLASH_DISPLAY_LENGTH.toLong())
                } else {
                    Alerter.create(this@LoginActivity).setTitle(message).setBackgroundColorRes(R.color.colorAccent).show()
                    ShowPopup()
                }
            }

            override
            fun onFailure(call: Call<SocialLoginData>, t: Throwable) {
                call.cancel()
                findViewById<MKLoader>(R.id.progress_loader).visibility = View.GONE

            }
        })
    }

    /**
     * Wraps the one inflated phone view in a new full-screen PopupWindow on each call and keeps it
     * in phone_popupwindow for PhoneNumberUpdate to dismiss. Elevation exists only from Lollipop,
     * hence the version check, and being focusable lets the popup's text field take typing. The
     * activity's soft keyboard is set hidden as the popup opens.
     */
    private fun ShowPopup() {
        phone_popupwindow = PopupWindow(phone_popup_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            phone_popupwindow.elevation = 5.0f
        }
        phone_popupwindow.isFocusable = true
        phone_popupwindow.animationStyle = R.style.AppTheme
        phone_popupwindow.showAtLocation(phone_popup_view.findViewById<LinearLayout>(R.id.coordinatorLayout), Gravity.CENTER, 0, 0)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }


    /**
     * Turns the Facebook access token into a Firebase credential and signs in, then passes
     * Firebase's display name, email and uid to SocialLogin as a facebook login. On success, user
     * and its display name must be non-null or the !! throws. Firebase is signed out right after,
     * because SocialLogin already holds the values. A failed sign-in logs the exception and shows
     * a short toast.
     */
    private fun handleFacebookAccessToken( token:AccessToken) {
        //create firebase credential
        val credential = FacebookAuthProvider.getCredential(token.token)

        // sign in with the given credential
        auth.signInWithCredential(credential).addOnCompleteListener(this, OnCompleteListener { task ->
            if (task.isSuccessful) {
                val user = auth.currentUser
                println("<<<<<<<<<<<<>>>>>>>>>>>>" + user!!.displayName)
                println("<<<<<<<<<<<<>>>>>>>>>>>>" +user.email)
                println("<<<<<<<<<<<<>>>>>>>>>>>>" +user.uid)
                if (user.email != null) {
                    SocialLogin(user.displayName!!, user.email!!, user.uid, android_id, "facebook")

                } else {
                    SocialLogin(user.displayName!!, "test@gmail.com", user.uid, android_id, "facebook")

                }
                println("<<<<<<<<<<<<>>>>>>>>>>>>" + user)

                Toast.makeText(this, "Login Successful!", Toast.LENGTH_LONG).show()
                FirebaseAuth.getInstance().signOut()
            } else {

                Log.w(ContentValues.TAG, "signInWithCredential:failure", task.exception)
                Toast.makeText(this, "Authentication failed.", Toast.LENGTH_SHORT).show()

            }
        })
    }

    /**
     * Window in milliseconds within which a second back press exits.
     */
    private val TIME_DELAY = 2000

    /**
     * Exits only on a second press within TIME_DELAY ms of the previous one, and back_pressed is
     * updated on every press. For example, presses at 10000 and 11500 ms give 12000 > 11500, so
     * finishAffinity closes this activity and those below it with the same affinity. Presses at
     * 10000 and 12500 ms only show the snackbar again. Because back_pressed starts at 0, the first
     * press always shows the snackbar.
     */
    override fun onBackPressed() {
        if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
            super.onBackPressed()
            finishAffinity()
        } else {
            Snackbar.with(this, null)
            Snackbar.type(Type.CUSTOM, Color.parseColor("#007ac3"))
            Snackbar.message("Press Again to Exit from  App")
            Snackbar.duration(Duration.LONG)
            Snackbar.show()
        }
        back_pressed = System.currentTimeMillis()
    }

}
