/*
 * Status and message plus userid and username; all four are nullable.
 */
package com.raldevex.cybraum.royality.life.model

class SocialLoginData(val status: String?, val message: String?, val userid: String?, val username: String?)
