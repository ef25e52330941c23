/*
 * Pairs a has_junior flag with a nullable FormData that starts as a new instance.
 */
package com.melvivio.crm.Response.AuthResponse.wp

class WpAllUsers {
    var has_junior: Boolean = false
    var data: FormData? = FormData()

}
