/*
 * Wraps a nullable list of Activity entries that only this class may assign.
 */
package com.melvivio.crm.Response.AuthResponse.ListDetail

class ActivityResponse {
    var activities: ArrayList<Activity>? = null
        private set
}
