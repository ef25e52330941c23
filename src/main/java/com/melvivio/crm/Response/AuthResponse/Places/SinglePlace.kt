package com.melvivio.crm.Response.AuthResponse.Places

/**
 * A place of list/{place}; PlaceDataCallback turns it into a Selection (name, id).
 */
class SinglePlace {
    var id: String? = null
    var name: String? = null
}
