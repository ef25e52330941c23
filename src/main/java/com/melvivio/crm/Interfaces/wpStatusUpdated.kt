/*
 * Callback that passes a position and the new string value for it.
 */
package com.melvivio.crm.Interfaces

interface wpStatusUpdated {
    fun updated(position: Int, value: String)
}
