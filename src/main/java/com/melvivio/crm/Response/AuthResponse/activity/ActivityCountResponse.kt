/*
 * Holds integer tallies that start at zero; only status is nullable.
 */
package com.melvivio.crm.Response.AuthResponse.activity

class ActivityCountResponse {
    var all:Int = 0
    var visits:Int = 0
    var calls:Int = 0
    var others:Int = 0
    var vc:Int = 0
    var email:Int = 0
    var status:Int? = 0
}
