/*
 * Holds untyped data with a check string and a slug; the slug is empty when the caller omits it.
 */
package com.melvivio.crm.Event

class AnyEvent(data : Any, check : String, slug : String? =
"") {

    var data: Any? = Any()
    var check: String? = ""
    var slugIs: String? = ""

    init {

        this.data = data
        this.check = check
        this.slugIs = slug
    }
}
