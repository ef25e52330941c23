/*
 * Holds a lead status label and id, plus optional comment settings.
 */
package com.melvivio.crm.data_classes

data class leadStatus (
    var  label:String,
    var id:String,
    var  is_comment: Boolean?=false,
    var  comment_length:String=""
)
