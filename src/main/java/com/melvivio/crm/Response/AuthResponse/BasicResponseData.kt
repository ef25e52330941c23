/*
 * Read-only redirect, field and star values, which stay empty or false unless reflection fills
 * them.
 */
package com.melvivio.crm.Response.AuthResponse

class BasicResponseData {
    val redirect: String = ""
    val field: String = ""
    val star: Boolean = false
}
