/*
 * Stateless helper that takes any Context and reaches the system NotificationManager through it;
 * the manager's cancelAll affects only this app's notifications.
 */
package com.raldevex.cybraum.royality.life.firebase.util

import android.app.NotificationManager
import android.content.Context

object NotificationUtils {
    /**
     * Removes every notification the app has shown.
     */
    fun clearNotifications(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
    }
}
