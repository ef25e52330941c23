package com.melvivio.crm.Response.AuthResponse.ListResponse

/**
 * A record list grouped on the server; DynamicListGroupBy flattens group_data into a ListData.
 */
class GroupByListData {
    var status: String? = ""
    var message: String? = ""
    var group_data: ArrayList<GroupByData>? = null
}
