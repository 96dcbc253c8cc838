/*
 * A status and message pair; either may be missing as null.
 */
package com.raldevex.cybraum.royality.life.model

class SignupData(val status: String?, val message: String?)
