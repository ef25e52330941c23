/*
 * Holds a widget name and id with two flags; isCustom starts true, disable false.
 */
package com.melvivio.crm.pojo

class custom_widget {
    var isCustom:Boolean = true
    var widget_name:String = ""
    var disable: Boolean = false
    var  id:String = ""
}
