package com.raldevex.cybraum.royality.life.model

/**
 * changePassword's answer, read through getStatus() and getMessage().
 */
class ChangePwdResponse {
    private var status: String? = null
    private var message: String? = null

    fun getStatus(): String? = status

    fun getMessage(): String? = message
}
