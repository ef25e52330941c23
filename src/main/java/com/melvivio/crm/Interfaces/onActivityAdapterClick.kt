/*
 * Click callback taking a position, where check defaults to an empty string so callers may omit
 * it.
 */
package com.melvivio.crm.Interfaces

interface onActivityAdapterClick {
    fun onItemClick(
        position: Int,
        check:String=""
    )
}
