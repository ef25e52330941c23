/*
 * Singleton function mapping a followers entry to its uid string.
 */
package com.melvivio.crm.classes

import com.melvivio.crm.Response.AuthResponse.AutoComplete.followers

object FollowerUidMapper : (followers) -> String {
    override fun invoke(follower: followers) = follower.uid.toString()

}
