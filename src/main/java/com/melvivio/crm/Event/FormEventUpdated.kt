/*
 * Holds one flag; the constructor's isFavorite value is stored as isFormAdded.
 */
package com.melvivio.crm.Event

class FormEventUpdated(isFavorite: Boolean) {
    var isFormAdded: Boolean? = null
    init {
        this.isFormAdded = isFavorite
    }
}
