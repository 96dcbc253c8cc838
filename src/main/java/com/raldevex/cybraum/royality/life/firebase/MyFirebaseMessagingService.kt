/*
 * A new token is first stored as regId in the ah_firebase preferences and then broadcast as
 * registrationComplete, so it is kept even when no receiver is listening. For messages, only the
 * notification body is broadcast as pushNotification; data-only messages carry null.
 */
package com.raldevex.cybraum.royality.life.firebase

import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Hands push tokens and messages on to SplashActivity's receiver.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().putString("regId", token).apply()
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("registrationComplete").putExtra("token", token))
    }

    override fun onMessageReceived(message: RemoteMessage) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("pushNotification").putExtra("message", message.notification?.body))
    }
}
