/*
 * A read-only comment record whose text fields all start as empty strings.
 */
package com.melvivio.crm.Response.AuthResponse.ListDetail

class SingleComment {
    val note: String = ""
    val id: String = ""
    val title: String = ""
    val noteby: String = ""
    val lastmodify: String = ""
    val type: String = ""
}
