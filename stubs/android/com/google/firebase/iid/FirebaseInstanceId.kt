// Stand-in for Firebase Instance ID, which is not served: one id, made on first use and kept for
// the process, serves as the push token.
package com.google.firebase.iid

import java.util.UUID

class FirebaseInstanceId private constructor() {
    private val id by lazy { UUID.randomUUID().toString() }

    fun getToken(): String? = id

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance() = instance
    }
}
