/*
 * Holds a name, a selection flag starting false, and three more strings.
 */
package com.melvivio.crm.pojo

class WeekBottom {
    var name:String = ""
    var isSelected:Boolean = false
    var completeDate:String = ""
    var singleDate:String = ""
    var tag:String = ""
}
