/*
 * Holds an edit flag, a class-type string and three views; the TextView passed as image is kept in
 * ivEdit, and checkClass in classType.
 */
package com.melvivio.crm.Event

import android.widget.ImageView
import android.widget.TextView

class EditButtonEvent(boolValue: Boolean, image: TextView, star: ImageView, menu: ImageView, checkClass : String) {

    var boolValue : Boolean = false
    var ivEdit: TextView? = null
    var star: ImageView? = null
    var menu : ImageView? = null
    var classType = ""
    init {
        this.boolValue =boolValue
        this.ivEdit =image
        this.classType = checkClass
        this.star =star
        this.menu = menu
    }
}
