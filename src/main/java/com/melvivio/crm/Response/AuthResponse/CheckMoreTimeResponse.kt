/*
 * Holds a single read-only status string, which is empty by default.
 */
package com.melvivio.crm.Response.AuthResponse

class CheckMoreTimeResponse {
    val status: String = ""
}
