/*
 * StatusViewModel shows data only when status equals the string "true".
 */
package com.raldevex.cybraum.royality.life.model

class ReferalStatusDataResponse(val status: String?, val data: List<DataItemresp>?)
