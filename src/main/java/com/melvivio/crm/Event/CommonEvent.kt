/*
 * Wraps one string, which init stores in stringValue at construction.
 */
package com.melvivio.crm.Event

class CommonEvent(data: String) {

    var stringValue: String = ""

    init {
        this.stringValue = data
    }
}
