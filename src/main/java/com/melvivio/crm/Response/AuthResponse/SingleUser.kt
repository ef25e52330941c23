package com.melvivio.crm.Response.AuthResponse

/**
 * A user of UsersResponse, offered for tagging and as a participant.
 */
class SingleUser {
    var id: String? = ""
    var label: String? = ""
}
