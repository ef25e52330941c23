/*
 * Callback that receives the href of a row tapped in FavoTypeAdapter.
 */
package com.melvivio.crm.classes.Favorites

interface itemClick {

    fun selecetdItem(item: String)
}
