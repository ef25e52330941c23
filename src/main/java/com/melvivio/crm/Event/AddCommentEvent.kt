/*
 * Wraps one comment string, copied from the constructor argument in init.
 */
package com.melvivio.crm.Event

class AddCommentEvent(data: String) {

    var string: String = ""

    init {

        this.string = data
    }
}
