/*
 * Carries a favorite flag with optional source, slug and position. The position is -1 when
 * omitted.
 */
package com.melvivio.crm.Event

class isFavoriteEvent(
    isFavorite: Boolean,
    from: String? = "",
    slug: String? = "",
    position: Int? = -1
) {
    var from: String? = from
    var slug: String? = slug
    var pos: Int? = position
    var isFavorite: Boolean? = isFavorite
}
