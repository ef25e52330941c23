/*
 * Orders SingleUser values by case-sensitive String order of label; a null label throws.
 */
package com.melvivio.crm.Fragments.ListDetail

import com.melvivio.crm.Response.AuthResponse.SingleUser

/*
* Sorts users by label
* */
object MakeValuesBoldComparator : Comparator<SingleUser> {

    override fun compare(a: SingleUser, b: SingleUser): Int = a.label!!.compareTo(b.label!!)
}
