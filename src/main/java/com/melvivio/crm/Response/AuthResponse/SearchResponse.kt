/*
 * Holds a list of SingleSearch results and a nullable total, which start empty and at 0.
 */
package com.melvivio.crm.Response.AuthResponse

class SearchResponse {
    var data: ArrayList<SingleSearch> = ArrayList()
    var total: Int? = 0
}
