/*
 * Holds an ImageView with two strings; image is stored as star and idSlug as id.
 */
package com.melvivio.crm.Event

import android.widget.ImageView

class EventDetail(image: ImageView, slug: String, idSlug: String) {

    var star: ImageView? = null
    var slug: String? = ""
    var id: String? = ""

    init {
        this.star =image
        this.slug =slug
        this.id =idSlug
    }
}
