/*
 * Holds a nullable comment list, empty by default, whose comments carry text, type, author details
 * and seen and flagged markers.
 */
package com.melvivio.crm.Response.AuthResponse.tickets

import java.util.ArrayList

class CommentResponse {
    val comments: ArrayList<SingleComment>? = ArrayList()

    class SingleComment {
        val is_flagged: Boolean? = false
        var comment: String? = ""
        var type: String? = ""
        // These four private-setter fields start null and cannot be assigned from outside the
        // class.
        var by: String? = null
            private set
        var create_at: String? = null
            private set
        var email: String? = null
            private set
        var unid: String? = null
            private set
        // is_seen is a String, unlike the Boolean is_flagged.
        var is_seen: String? = null
    }
}
