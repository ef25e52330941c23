/*
 * General reply shape, with data typed Any so any payload fits; status, request and message are
 * read-only.
 */
package com.melvivio.crm.Response.AuthResponse

class BasicResponse {
    val status: Boolean = false
    val request: String = ""
    val message: String = ""
    var code: String = ""
    var data: Any = Any()
}
