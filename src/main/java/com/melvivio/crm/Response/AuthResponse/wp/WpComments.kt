/*
 * Pairs a has_junior flag with a nullable SingleComment list that starts empty.
 */
package com.melvivio.crm.Response.AuthResponse.wp

import java.util.ArrayList

class WpComments {
    var has_junior:Boolean = false
    var comments: ArrayList<SingleComment>? = ArrayList()
}
