/*
 * Pairs a day_key with a status string, both read-only and empty by default.
 */
package com.melvivio.crm.Response.AuthResponse.wp

class DayStatus {
    val day_key: String =""
    val status: String =""
}
