/*
 * Carries a status and a message; either may be null.
 */
package com.raldevex.cybraum.royality.life.model

class PhoneData(val status: String?, val message: String?)
