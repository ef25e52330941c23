/*
 * Holds one week's plan for a year and week: a list of SingleWp entries per weekday, each empty by
 * default, plus a day-type string per day.
 */
package com.melvivio.crm.Response.AuthResponse.wp

import java.util.ArrayList

class FormData {
    var year: String = ""
    var week: String = ""
    val monday: ArrayList<SingleWp> = ArrayList()
    val tuesday: ArrayList<SingleWp> = ArrayList()
    val wednesday: ArrayList<SingleWp> = ArrayList()
    val thursday: ArrayList<SingleWp> = ArrayList()
    val friday: ArrayList<SingleWp> = ArrayList()
    val saturday: ArrayList<SingleWp> = ArrayList()
    val sunday: ArrayList<SingleWp> = ArrayList()

    /**
     * Every day defaults to "working" except sunday, which defaults to "holiday".
     */
    var selectedDayTypemonday: String = "working"
    var selectedDayTypewednesday: String = "working"
    var selectedDayTypetuesday: String = "working"
    var selectedDayTypesunday: String = "holiday"
    var selectedDayTypethursday: String = "working"
    var selectedDayTypefriday: String = "working"
    var selectedDayTypesaturday: String = "working"
}
