package com.raldevex.cybraum.royality.life.model

/**
 * Same text-typed points as allservicemodal, plus a serviceCode field.
 */
class allservicesubmodal(val serviceCode: String, val service: String, val points: String)
