/*
 * Holds the row's text view, looked up once per inflated row and reused when binding.
 */
package com.melvivio.crm.classes.Favorites

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.custom.TextRegular

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val type_TV = view.findViewById<TextRegular>(R.id.type_TV)

}
