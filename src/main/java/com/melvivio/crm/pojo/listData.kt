/*
 * Exposes total, value and label as read-only strings initialized empty.
 */
package com.melvivio.crm.pojo

class listData {
    val total: String = ""
    val value: String = ""
    val label: String = ""
}
