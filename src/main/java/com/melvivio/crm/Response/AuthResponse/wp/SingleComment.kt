/*
 * One read-only comment record: text, email, by_name and create_at, each empty by default.
 */
package com.melvivio.crm.Response.AuthResponse.wp

class SingleComment {
    val comment: String =""
    val email: String = ""
    val by_name: String = ""
    val create_at: String = ""
}
