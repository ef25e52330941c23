/*
 * Holds name and price strings, a nullable type and a nullable check flag starting false.
 */
package com.melvivio.crm.pojo

class ViewPackage {
    var type:String?=null
    var name:String = ""
    var price:String = ""
    var isChecked:Boolean? = false
}
