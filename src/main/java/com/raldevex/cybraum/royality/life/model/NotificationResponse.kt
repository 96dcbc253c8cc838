/*
 * Wraps a status and a nullable list of NotificationDataItem entries.
 */
package com.raldevex.cybraum.royality.life.model

class NotificationResponse(val status: String?, val data: List<NotificationDataItem>?)
