/*
 * Holds one search entry's slug, code and names, with is_header as an integer defaulting to 0.
 */
package com.melvivio.crm.Response.AuthResponse

class SingleSearch {


    var activity_type: String = ""
    var searchname: String = ""
    var slugid: String = ""
    var uc_code: String = ""
    var headerName: String = ""
    var slug: String = ""
    var is_header = 0
}
