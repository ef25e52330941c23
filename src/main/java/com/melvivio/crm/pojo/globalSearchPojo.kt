/*
 * Groups SingleSearch results under a nullable header; the list starts empty.
 */
package com.melvivio.crm.pojo

import com.melvivio.crm.Response.AuthResponse.SingleSearch

class globalSearchPojo {
    var header:String?=""
    var singlelist:List<SingleSearch> = emptyList()
}
