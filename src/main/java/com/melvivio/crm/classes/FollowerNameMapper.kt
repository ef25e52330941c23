/*
 * Singleton function mapping a followers entry to its name string.
 */
package com.melvivio.crm.classes

import com.melvivio.crm.Response.AuthResponse.AutoComplete.followers

object FollowerNameMapper : (followers) -> String {
    override fun invoke(follower: followers) = follower.name.toString()


}
