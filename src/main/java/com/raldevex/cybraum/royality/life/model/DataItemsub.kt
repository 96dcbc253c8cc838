/*
 * Holds a single category string, which is null when absent.
 */
package com.raldevex.cybraum.royality.life.model

class DataItemsub(val category: String?)
