/*
 * Shows menu entries as single text rows and tracks the highlighted row by its index in selec.
 * Binding gives the selected row the theme colour and every other row white with black text. A tap
 * stores that row's position, reports its href through itemClick and rebinds all rows, so the old
 * highlight is cleared.
 */
package com.melvivio.crm.classes.Favorites

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.database.entity.MenusEntity

/**
 * selec is the index of the highlighted row. It must stay a valid index, or
 * selectedPositionSlug throws.
 */
class FavoTypeAdapter(
    val context: Context,
    val items: ArrayList<MenusEntity>,
    var selec: Int,
    val itemClick: itemClick? = null
) : RecyclerView.Adapter<ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_fav, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder?.type_TV?.text = items[position].changename
        if (position == selec) {
            holder.type_TV?.setBackgroundColor(context.resources.getColor(R.color.theme_color_1))
            holder.type_TV?.setTextColor(context.resources.getColor(R.color.white_color))
        } else {
            holder.type_TV?.setBackgroundColor(context.resources.getColor(R.color.white_color))
            holder.type_TV?.setTextColor(context.resources.getColor(R.color.black_color))
        }

        // The tag carries the bound position into the click listener, because the holder is reused
        // for other positions.
        holder.type_TV.tag = position

        holder.type_TV.setOnClickListener {
            // Without an itemClick, taps change nothing, not even the highlight.
            if (itemClick != null) {
                selec = it.tag as Int
                itemClick.selecetdItem(items[selec].href!!)
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    val selectedPositionSlug: String
        get() {
        return items[selec].href!!
    }

    fun getSelectedPosition(): Int {
        return selec
    }

}
