/*
 * Callback for a chosen swatch, giving its resolved colour int and its key string.
 */
package com.melvivio.crm.classes.stickNotes.adapter

interface itemColorSelect {
    fun selectedBackground(colr:Int,colorString:String
    )
}
