/*
 * One news item with title, content, date and image, all text.
 */
package com.raldevex.cybraum.royality.life.model

data class Newsmodal(
    val title: String,
    val content: String,
    val date: String,
    val image: String
)
