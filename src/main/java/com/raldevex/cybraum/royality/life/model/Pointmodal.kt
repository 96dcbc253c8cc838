/*
 * One points entry with service, points, name, company and two dates.
 */
package com.raldevex.cybraum.royality.life.model

data class Pointmodal(
    val service: String,
    val points: String,
    val name: String,
    val company: String,
    val referredDate: String,
    val approvedDate: String
)
