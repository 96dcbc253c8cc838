package com.raldevex.cybraum.royality.life.model

/**
 * services is the category's JSON array of services, kept as text.
 */
class allservicemodal(val category: String, val services: String)
