/*
 * Binds stored notes into cards that show the title, the description and a background picked from
 * the note's colour key. After each card is laid out, it checks whether the description was cut
 * short and shows the "read more" label only then. Tapping a card opens addEditNotes with that
 * note's id and replaces the current fragment through the hosting activity.
 */
package com.melvivio.crm.classes.stickNotes.adapter

import android.content.ContentValues
import android.os.Bundle
import android.text.Layout
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.R
import com.melvivio.crm.Utils.OnSingleClickListener
import com.melvivio.crm.Utils.replaceFragment
import com.melvivio.crm.classes.stickNotes.addEditNotes
import com.melvivio.crm.database.entity.NotesEntity

class stickyNotesAdapter(
    val items: List<NotesEntity>,
    val context: AppCompatActivity
) : RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        return ViewHolder(inflater.inflate(R.layout.item_notes, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.notesHeading?.text = items[position].title
        holder.notesDescription?.text =
            items[position].value

        holder.notesDescription?.layout?.text.toString()
            .equals(items[position].value, true)

        // Show "read more" only when the description gets ellipsized
        holder.notesDescription?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The layout stays null until the text view has been measured, so the check waits
                // for a layout pass in which it exists, then removes itself and runs only once per
                // bind.
                val layout: Layout? = holder.notesDescription?.layout
                if (layout != null) {
                    holder.notesDescription?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    val lines = layout.lineCount
                    if (lines > 0) {
                        // Ellipsis is checked on the last line only, and a count above zero there
                        // means the text was cut; the lines > 0 guard keeps the index from
                        // becoming -1.
                        if (layout.getEllipsisCount(lines - 1) > 0) {
                            Log.d(ContentValues.TAG, "Text is ellipsized--->" + position)
                            holder.readMore.visibility = View.VISIBLE
                        } else {
                            Log.d(ContentValues.TAG, "Text is not ellipsized----" + position)
                            holder.readMore.visibility = View.GONE
                        }
                    }
                }
            }
        })

        // These are the same keys as in convertColor, matched ignoring case, but applied as a
        // resource; a key that matches none of them leaves the card's background as it already is.
        val color = items[position].color
        if (color.equals("sticky-green", true)) {
            holder.mainLayout.setBackgroundResource(R.color.notes_green)
        } else if (color.equals("sticky-orange", true)) {
            holder.mainLayout.setBackgroundResource(R.color.notes_orange)
        } else if (color.equals("sticky-white", true)) {
            holder.mainLayout.setBackgroundResource(R.color.white_color)

        } else if (color.equals("sticky-purple", true)) {
            holder.mainLayout.setBackgroundResource(R.color.notes_purple)
        } else if (color.equals("sticky-gray", true)) {
            holder.mainLayout.setBackgroundResource(R.color.notes_grey)
        } else if (color.equals("sticky-pink", true)) {
            holder.mainLayout.setBackgroundResource(R.color.notes_pink)
        } else if (color.equals("sticky-blue", true)) {
            holder.mainLayout.setBackgroundResource(R.color.notes_blue)
        }

        // Looking up mainLayout on the card itself returns that same card, so the listener is
        // attached to the view the holder already holds.
        holder.mainLayout.findViewById<CardView>(R.id.mainLayout).setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                val addEditNotes = addEditNotes()
                val bundle = Bundle()
                // adapterPosition is read at tap time, so the id comes from the note the holder
                // shows at that moment rather than from the position it was bound at.
                bundle.putString("id", items[holder.adapterPosition].id)
                addEditNotes.arguments = bundle
                replaceFragment(context, addEditNotes, "detail")
            }
        })
    }

}
