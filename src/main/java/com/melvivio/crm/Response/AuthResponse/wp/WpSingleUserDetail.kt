/*
 * Holds a nullable list of SingleWp records and a non-null DayStatus list, both starting empty,
 * plus two status strings.
 */
package com.melvivio.crm.Response.AuthResponse.wp

import java.util.ArrayList

class WpSingleUserDetail{
    var data: ArrayList<SingleWp>? = ArrayList()
    var day_status: ArrayList<DayStatus> = ArrayList()
    var wtp_status:String = ""
    var wtp_status_text_show:String = ""
}
