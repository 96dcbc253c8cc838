// Stand-in for Firebase Auth, which is not served and has no Google or Facebook server here: a
// credential's token carries the user's claims as a JWT does (name, email, sub); signing in with
// it makes that user the current one, and a token without them fails the task.
package com.google.firebase.auth

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val claims = try {
            val payload = credential.token!!.split(".")[1]
            JSONObject(String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
        } catch (e: Exception) {
            return Tasks.forException(IllegalArgumentException("The credential carries no claims", e))
        }
        if (!claims.has("sub") || !claims.has("name")) {
            return Tasks.forException(IllegalArgumentException("The credential names no user"))
        }
        val user = FirebaseUser(claims.getString("sub"), claims.optString("email", null), claims.getString("name"))
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseUser(val uid: String, val email: String?, val displayName: String?)

class AuthResult(val user: FirebaseUser)

class AuthCredential(val provider: String, val token: String?)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential("google.com", idToken)
}

object FacebookAuthProvider {
    @JvmStatic
    fun getCredential(accessToken: String) = AuthCredential("facebook.com", accessToken)
}
