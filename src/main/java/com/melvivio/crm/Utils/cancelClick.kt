/*
 * Callback interface with a single method for handling a cancel click.
 */
package com.melvivio.crm.Utils

interface cancelClick {
    fun cancelClick()
}
