/*
 * Carries a list of SingleUser entries that starts empty rather than null.
 */
package com.melvivio.crm.Response.AuthResponse

import java.util.ArrayList

class UsersResponse {

    var users:ArrayList<SingleUser>? = ArrayList()
}
