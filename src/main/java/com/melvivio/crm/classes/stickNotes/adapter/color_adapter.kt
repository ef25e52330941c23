/*
 * Shows a list of colour keys as tappable swatches and ticks the one at selectedPos. convertColor
 * turns each key into a colour int. A tap updates selectedPos, reports the choice through
 * itemColorSelect, then rebinds every row so only one tick shows.
 */
package com.melvivio.crm.classes.stickNotes.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.R

import java.util.ArrayList

/**
 * Keys are matched ignoring case, so "Sticky-Blue" gives notes_blue; any other string, including
 * an empty one, falls through to the white colour.
 */
fun convertColor(color: String, context: Context): Int {
    if (color.equals("sticky-green", true)) {
        return context.resources.getColor(R.color.notes_green)
    } else if (color.equals("sticky-orange", true)) {
        return context.resources.getColor(R.color.notes_orange)
    } else if (color.equals("sticky-white", true)) {
        return context.resources.getColor(R.color.white_color)
    } else if (color.equals("sticky-purple", true)) {
        return context.resources.getColor(R.color.notes_purple)
    } else if (color.equals("sticky-gray", true)) {
        return context.resources.getColor(R.color.notes_grey)
    } else if (color.equals("sticky-pink", true)) {
        return context.resources.getColor(R.color.notes_pink)
    } else if (color.equals("sticky-blue", true)) {
        return context.resources.getColor(R.color.notes_blue)
    }
    return context.resources.getColor(R.color.white_color)
}

/**
 * selectedPos is the adapter's only selection state; a value outside 0 until items.size leaves
 * every tick hidden.
 */
class color_adapter(
    val items: ArrayList<String>,
    val context: Context,
    var selectedPos: Int,
    val itemColorSelect: itemColorSelect
) : RecyclerView.Adapter<ViewHolder2>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder2 {
        val inflater = LayoutInflater.from(context)
        return ViewHolder2(inflater.inflate(R.layout.sticky_item_color, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder2, position: Int) {
        val item = items[position]

        if (selectedPos != position) {
            holder.tick.visibility = View.GONE
        } else {
            holder.tick.visibility = View.VISIBLE
        }
        holder.box.setBackgroundColor(convertColor(items[position],context))
        // The tag carries the bound position into the click listener, which reads it back from the
        // tapped view.
        holder.box.tag = position
        holder.box.setOnClickListener { view ->
            selectedPos = view.tag as Int
            itemColorSelect.selectedBackground(convertColor(items[selectedPos],context),items[selectedPos])
            // Rebinding all rows is what hides the tick on the previously selected swatch.
            notifyDataSetChanged()
        }
    }
}
