package com.raldevex.cybraum.royality.life.model

/**
 * One referral as referralStatus lists it.
 */
class DataItemresp(
    val status: String?,
    val name: String?,
    val date: String?,
    val phone: String?,
    val service: String?,
    val referalId: String?
)
