// Stand-in for Firebase Analytics, which is not served for this app: there is no analytics server
// here, so it records nothing.
package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics private constructor() {
    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
