/*
 * One participant as a mutable name and uid pair, both empty by default.
 */
package com.melvivio.crm.Response.AuthResponse.wp

class SingleParticipants {
    var name: String = ""
    var uid: String = ""
}
