/*
 * Read-only field and star strings; unlike BasicResponseData, star is a String here.
 */
package com.melvivio.crm.Response.AuthResponse

class Data() {
    val field: String = ""
    val star: String = ""
}
