/*
 * Wraps a read-only DashActivity list reference that starts null, so callers must handle null.
 */
package com.melvivio.crm.Response.AuthResponse.dashboard

class DashActivityResponse {
    val data: ArrayList<DashActivity>? = null
}
