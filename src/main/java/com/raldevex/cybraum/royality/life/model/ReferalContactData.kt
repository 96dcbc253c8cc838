/*
 * Wraps a status and a nullable list of ContactDataItem entries.
 */
package com.raldevex.cybraum.royality.life.model

class ReferalContactData(val status: String?, val data: List<ContactDataItem>?)
