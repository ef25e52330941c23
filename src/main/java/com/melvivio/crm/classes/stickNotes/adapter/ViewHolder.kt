/*
 * Caches the views of one note card so binding does not look them up again; each field is the view
 * found by its id inside the inflated card layout.
 */
package com.melvivio.crm.classes.stickNotes.adapter

import android.view.View

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.R
import com.melvivio.crm.custom.TextBold
import com.melvivio.crm.custom.TextRegular
import com.melvivio.crm.custom.TextSemiBold

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val notesHeading = view.findViewById<TextBold>(R.id.notesHeading)
    val notesDescription = view.findViewById<TextRegular>(R.id.notesDescription)
    val mainLayout = view.findViewById<CardView>(R.id.mainLayout)
    val readMore = view.findViewById<TextSemiBold>(R.id.readMore)
}
