/*
 * Read-only name and value strings that make up one entry in DealStatus.status.
 */
package com.melvivio.crm.Response.AuthResponse

class SingleDealStatus {
    val name: String = ""
    val value: String = ""
}
