/*
 * Carries a list of UserList items by holding the same reference passed in.
 */
package com.melvivio.crm.Event

import com.melvivio.crm.Response.AuthResponse.ListResponse.UserList

import java.util.ArrayList

class UserListEvent(
    response: ArrayList<UserList>
) {
    var list: ArrayList<UserList>? = response
}
