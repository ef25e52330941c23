/*
 * Mutable holder for one entry of a list response, combining display strings, integer counters and
 * boolean flags.
 */
package com.melvivio.crm.Response.AuthResponse.ListResponse

class DataClass {

    var headerLabel: String = ""
    var key: String? = ""
    var value: String? = ""
    var deal_bal_days: String? = ""
    var cellType: Int = 0
    var text_show: String = ""
    var label: String = ""
    var id: String = ""
    var calls: Int = 0
    var fill: String = ""
    /**
     * Starts as an empty list, yet being nullable may still be set to null.
     */
    var prod_module: ArrayList<String>? = ArrayList()
    var visits: Int = 0
    var notes: Int = 0
    var attachs: Int = 0
    var notes_read: Boolean = true
    var isLongPressed: Boolean = false
    var star: Boolean = false

}
