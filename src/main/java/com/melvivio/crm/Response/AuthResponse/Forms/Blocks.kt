/*
 * Describes a form block that can nest further Blocks to any depth, next to its own list of
 * Fields.
 */
package com.melvivio.crm.Response.AuthResponse.Forms

class Blocks {
    var blocks: ArrayList<Blocks>? = null
        private set

    var fields: ArrayList<Fields>? = null
        private set

    var id: String? = null
        private set

    var name: String? = null
        private set
}
