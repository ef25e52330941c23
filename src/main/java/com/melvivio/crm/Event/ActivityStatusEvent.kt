/*
 * Bundles a list of Form options with a senior flag and a check string; init copies all three
 * arguments into nullable fields.
 */
package com.melvivio.crm.Event

import com.melvivio.crm.Response.AuthResponse.Form

class ActivityStatusEvent(activityArray : ArrayList<Form>, isSenior: Boolean, check: String) {

    var options: ArrayList<Form>? = ArrayList<Form>()
    var check: String? = ""
    var isSenior: Boolean? = false

    init {
        this.options = activityArray
        this.check = check
        this.isSenior = isSenior
    }
}
