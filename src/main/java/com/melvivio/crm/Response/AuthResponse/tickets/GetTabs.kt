/*
 * Wraps a nullable list of tabs entries that callers cannot reassign.
 */
package com.melvivio.crm.Response.AuthResponse.tickets

import java.util.ArrayList

class GetTabs {
    var tabs: ArrayList<tabs>? = null
        private set
}
