/*
 * Groups seven lists of related records under one object, all using the shared ItemDetail shape.
 * Every list starts as null and has a private setter, so callers must null-check each one before
 * reading it.
 */
package com.melvivio.crm.Response.AuthResponse.ListDetail

class Data {

    var activities: java.util.ArrayList<ItemDetail>? = null
        private set
    var attachments: java.util.ArrayList<ItemDetail>? = null
        private set
    var comments: java.util.ArrayList<ItemDetail>? = null
        private set
    var contacts: java.util.ArrayList<ItemDetail>? = null
        private set
    var deals: java.util.ArrayList<ItemDetail>? = null
        private set
    var leads: java.util.ArrayList<ItemDetail>? = null
        private set
    var members: java.util.ArrayList<ItemDetail>? = null
        private set

}
