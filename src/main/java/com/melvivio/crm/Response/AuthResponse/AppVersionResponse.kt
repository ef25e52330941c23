/*
 * Holds a single app_version string, which stays empty until something assigns it.
 */
package com.melvivio.crm.Response.AuthResponse

class AppVersionResponse {
    var app_version: String = ""
}
