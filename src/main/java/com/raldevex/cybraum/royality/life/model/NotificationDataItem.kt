package com.raldevex.cybraum.royality.life.model

/**
 * status is "read" for a notification already seen.
 */
class NotificationDataItem(val title: String?, val message: String?, val time: String?, val status: String?)
