package com.raldevex.cybraum.royality.life.model

/**
 * One service of a category; points is kept as text.
 */
class allservicesubmodal(val serviceCode: String, val service: String, val points: String)
