/*
 * Holds nullable loginform and key strings, both null by default.
 */
package com.melvivio.crm.Response.AuthResponse

class AuthResponse {
    var loginform: String? = null
    var key: String? = null
}
