package com.melvivio.crm.Response.AuthResponse.Forms

import java.io.Serializable

/**
 * A show/hide rule of a form field: the row applyFieldId is shown while field holds value
 * (relation "==", logic_type "or"). Serializable because Fields and Form are.
 */
class ShowLogics : Serializable {
    var field: String? = ""
    var relation: String? = ""
    var value: String? = ""
    var logic_type: String? = ""
    var applyFieldId: String? = null
}
