package com.melvivio.crm.Response.AuthResponse.AutoComplete

/**
 * A follower of a lead (lead_followers_sales_array): the same name/uid pairs that
 * DetailFragment writes back into a record.
 */
class followers {
    var name: String? = ""
    var uid: String? = ""
}
