/*
 * Holds schedule text, date, time and completion status, all as nullable strings.
 */
package com.melvivio.crm.Response.AuthResponse.ListDetail

class Schdule {
    var schedule: String? = null
    var schd_date: String? = null
    var completed: String? = null
    var schd_time: String? = null

}
