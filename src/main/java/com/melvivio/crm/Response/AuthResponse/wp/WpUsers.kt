/*
 * Holds a nullable SingleUser list and two flags; has_visibility is nullable, unlike is_junior.
 */
package com.melvivio.crm.Response.AuthResponse.wp

import java.util.ArrayList

class WpUsers {
    var is_junior: Boolean = false
    var data: ArrayList<SingleUser>? = ArrayList()
    var has_visibility: Boolean? = false
}
