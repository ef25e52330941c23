/*
 * Sorts SingleUser objects by label using case-sensitive String.compareTo, and a null label
 * throws.
 */
package com.melvivio.crm.dialog_class

import com.melvivio.crm.Response.AuthResponse.SingleUser

import java.util.Comparator

internal object RemoveDeletedUserComparator : Comparator<SingleUser> {
    override fun compare(o1: SingleUser, o2: SingleUser): Int {
        return o1.label!!.compareTo(o2.label!!)
    }
}
