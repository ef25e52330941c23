/*
 * Holds a nullable list of SingleActivity records that outside code can read but not replace.
 */
package com.melvivio.crm.Response.AuthResponse.ListDetail

class Activities {

    var activities: java.util.ArrayList<SingleActivity>? = null
        private set

}
