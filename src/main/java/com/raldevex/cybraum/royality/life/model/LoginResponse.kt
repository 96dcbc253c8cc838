package com.raldevex.cybraum.royality.life.model

/**
 * userLogin's answer; data carries the signed-in member.
 */
class LoginResponse(val status: String?, val message: String?, val data: LoginData)

class LoginData(val memberId: String?, val name: String?)
