/*
 * Callback that receives the position of a selection click together with an integer tag.
 */
package com.melvivio.crm.Interfaces

interface SelectionClickListener {
    fun onSelectionClick(position: Int, tag: Int)
}
