/*
 * Holds one ActivityCountResponse; init replaces the default instance with the constructor
 * argument.
 */
package com.melvivio.crm.Event

import com.melvivio.crm.Response.AuthResponse.activity.ActivityCountResponse

class ActivityCountEvent(data: ActivityCountResponse) {
    var data: ActivityCountResponse? = ActivityCountResponse()

    init {
        this.data = data

    }
}
