/*
 * Carries a status and a message, both nullable strings.
 */
package com.raldevex.cybraum.royality.life.model

class Referalsubmit(val status: String?, val message: String?)
