package com.melvivio.crm.Response.AuthResponse.ListResponse

/**
 * One page of a module's record list (getDynamicListData, getFavorites, getCalander). An empty
 * ListData is also posted on failure, so data starts as an empty list and total as 0.
 */
class ListData {
    var status: String? = ""
    var message: String? = ""
    var total: Int? = 0
    var data: ArrayList<ArrayList<DataClass>>? = ArrayList()
}
