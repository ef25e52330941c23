/*
 * Callback interface with a single method for handling a cancel action.
 */
package com.melvivio.crm.Utils

interface cancelClickListner {
    fun onCancel()
}
