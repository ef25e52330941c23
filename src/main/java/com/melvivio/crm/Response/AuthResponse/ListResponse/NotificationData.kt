/*
 * Notification list plus task and other counts, which default to zero.
 */
package com.melvivio.crm.Response.AuthResponse.ListResponse

class NotificationData {

    var notifications: ArrayList<notifications>? = null
    val task_count: Int = 0
    val other_count: Int = 0

}
