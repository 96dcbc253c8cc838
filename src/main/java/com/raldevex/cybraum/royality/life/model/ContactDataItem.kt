/*
 * One entry in ReferalContactData's list; either field may be null.
 */
package com.raldevex.cybraum.royality.life.model

class ContactDataItem(val contactId: String?, val name: String?)
