/*
 * Holds a timeline list, empty by default, of entries with title, message, author and seen
 * details.
 */
package com.melvivio.crm.Response.AuthResponse.tickets

import java.util.ArrayList

class TimelineResponse {
    val timeline: ArrayList<Singletimeline> = ArrayList()

    class Singletimeline {
        var related: String? = ""
        var title: String? = ""
        // These five fields start null and have private setters.
        var message: String? = null
            private set
        var image: String? = null
            private set
        var by: String? = null
            private set
        var create_at: String? = null
            private set
        var email: String? = null
            private set
        var is_seen: String? = null
    }
}
