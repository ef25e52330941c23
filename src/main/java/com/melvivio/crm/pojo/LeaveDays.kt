/*
 * Holds a name and a type string, both starting empty.
 */
package com.melvivio.crm.pojo

class LeaveDays {
    var name:String = ""
    var type:String = ""
}
