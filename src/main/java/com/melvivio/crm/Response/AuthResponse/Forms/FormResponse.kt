/*
 * Describes one form section. It carries its own fields and blocks, and flags for hiding it or
 * repeating it.
 */
package com.melvivio.crm.Response.AuthResponse.Forms

class FormResponse {
    var name: String? = null
        private set

    var id: String? = null
        private set

    var hideinForm: Boolean = false
        private set

    /**
     * The only property here with a public setter, so outside code can change it after the
     * response is built.
     */
    var hideinEdit: Boolean = false

    var isRepeat: Boolean = false
        private set

    var fields: ArrayList<Fields>? = null
        private set
    var blocks: ArrayList<Blocks>? = null
        private set
}
