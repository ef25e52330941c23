/*
 * One infoAdapter row: a layout-selecting type, a title and a value.
 */
package com.melvivio.crm.classes.service

data class infoData(
    var type: String, var title: String, var value: String

)
