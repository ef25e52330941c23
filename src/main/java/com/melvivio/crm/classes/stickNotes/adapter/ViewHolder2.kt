/*
 * Holds the views of one colour swatch: the box painted with the colour and the tick image marking
 * the chosen swatch.
 */
package com.melvivio.crm.classes.stickNotes.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.R

class ViewHolder2(view: View) : RecyclerView.ViewHolder(view) {
    val tick = view.findViewById<ImageView>(R.id.tick)
    val box = view.findViewById<LinearLayout>(R.id.box)
}
