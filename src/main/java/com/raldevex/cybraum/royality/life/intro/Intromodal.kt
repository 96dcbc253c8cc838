/*
 * Holds the title, body text and image reference shown on one intro page.
 */
package com.raldevex.cybraum.royality.life.intro

class Intromodal (val title:String, val content:String,val image:String)
