/*
 * A top-level wrapper whose single nullable field holds the Data grouping of detail lists.
 */
package com.melvivio.crm.Response.AuthResponse.ListDetail

class ListDetailData {

    var data: Data? = null

}
