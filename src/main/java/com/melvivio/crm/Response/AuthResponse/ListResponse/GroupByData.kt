/*
 * Groups rows, each a list of DataClass cells, under group_name.
 */
package com.melvivio.crm.Response.AuthResponse.ListResponse

class GroupByData {

    var group_name: String = ""
    var data: ArrayList<ArrayList<DataClass>>? = ArrayList()

}
