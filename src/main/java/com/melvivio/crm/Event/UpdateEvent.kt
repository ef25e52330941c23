/*
 * Wraps one string, kept in the mutable property stringValue.
 */
package com.melvivio.crm.Event

class UpdateEvent(
    data: String
) {
    var stringValue: String = data
}
