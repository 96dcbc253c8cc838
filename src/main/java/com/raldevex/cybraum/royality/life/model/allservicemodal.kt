package com.raldevex.cybraum.royality.life.model

/**
 * Points is stored as text, so any arithmetic needs parsing first.
 */
class allservicemodal(val category: String, val points: String)
