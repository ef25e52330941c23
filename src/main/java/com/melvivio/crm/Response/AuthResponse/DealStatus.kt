/*
 * Wraps a list of SingleDealStatus entries that starts empty rather than null.
 */
package com.melvivio.crm.Response.AuthResponse

class DealStatus {
    var status: ArrayList<SingleDealStatus> = ArrayList()
}
