/*
 * Shows ticket search hits as RecyclerView rows, one per TicketResponse.LowerHits, and reads every
 * displayed field from the hit's _source. The list is given at construction and replaced whole by
 * updateTicketAdapter. updateTicketDescription edits one entry in place, and both calls redraw
 * every row. Each row shows the creation time with its creator, an account text, a stage text and
 * a type glyph. Tapping a row stores its position and the adapter's tab slug in MyPreferences, so
 * other code can read which ticket in which tab was chosen.
 */
package com.melvivio.crm.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.tickets.TicketResponse
import com.melvivio.crm.Utils.FontManager
import com.melvivio.crm.Utils.changeMilliSecondToDate
import com.melvivio.crm.Utils.MyPreferences

import java.util.ArrayList

class TicketAdapter(
        context: Context,
        list: ArrayList<TicketResponse.LowerHits>,
        tabSlug: String
) :
        RecyclerView.Adapter<TicketAdapter.ViewHolder>() {

    internal var context: Context? = context
    /**
     * Set once from the constructor argument and written to preferences on each row tap.
     */
    private var tabSlug: String = ""
    private var ticketList: ArrayList<TicketResponse.LowerHits>? = null
    private var layoutInflater: LayoutInflater? = null
    private var myPreferences: MyPreferences? = null


    init {
        this.ticketList = list
        this.layoutInflater = LayoutInflater.from(context)
        this.myPreferences = MyPreferences(context)
        this.tabSlug = tabSlug
    }

    fun updateTicketAdapter(list: ArrayList<TicketResponse.LowerHits>) {
        this.ticketList = list
        notifyDataSetChanged()
    }

    /**
     * Changes only the description of the hit at pos, so pos must lie within the current list or
     * the lookup throws; the redraw runs even when the list is null.
     */
    fun updateTicketDescription(pos: Int, desc: String) {
        if (this.ticketList != null) {
            val ticketOBj = this.ticketList!![pos]
            ticketOBj?._source?.description = desc
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {

        val view: View
        view = layoutInflater?.inflate(R.layout.inflate_ticket_layout, viewGroup, false)
                ?: throw NullPointerException()

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val userObj = this.ticketList?.get(position)
        val ticketObj = userObj?._source


        holder.tvTitle?.text = ticketObj?.ticket_title
        // createon must be present, since a null value throws before any text is set; otherwise it
        // is turned into a Long, formatted by changeMilliSecondToDate and joined as "<date> By
        // <createby>".
        holder.tvBy?.text = changeMilliSecondToDate((ticketObj?.createon ?: throw NullPointerException()).toLong()) + " By " + ticketObj?.createby
        holder.tvDescription?.text = ticketObj!!.acc_id_text_show
        holder.tvStatus?.text = ticketObj!!.stage_text_show



        // Only an exact "bug" ticket_type picks the bug string; any other value, null included,
        // falls to the change string.
        if (ticketObj!!.ticket_type == "bug") {
            holder.tvType?.text = context?.getString(R.string.fa_text_bug)
        } else {
            holder.tvType?.text = context?.getString(R.string.fa_text_change)
        }

        holder.view?.setOnClickListener(View.OnClickListener {
            // The position is read from the holder at tap time rather than captured at bind, so it
            // matches the row's place after later list changes.
            myPreferences?.saveStringValues(myPreferences?.ticketClickPosition ?: throw NullPointerException(),
                    holder.adapterPosition.toString())

            myPreferences?.saveStringValues(this.myPreferences?.ticketTabSlug
                    ?: throw NullPointerException(), this.tabSlug)

            val itemObj = Gson().toJson(this.ticketList?.get(holder.adapterPosition))
        })
    }

    /**
     * Returning the position makes each row its own view type, so a holder is only reused for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    override fun getItemCount(): Int {
        return ticketList?.size ?: throw NullPointerException()
    }

    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {


        var view: View? = null

        var tvBy: TextView? = null
        var tvType: TextView? = null
        var tvStatus: TextView? = null
        var tvTitle: TextView? = null
        var faTextArrow: TextView? = null
        var tvDescription: TextView? = null



        init {


            tvBy = convertView.findViewById(R.id.tvBy)
            tvType = convertView.findViewById(R.id.tvType)
            tvStatus = convertView.findViewById(R.id.tvStatus)
            tvTitle = convertView.findViewById(R.id.tvTitle)
            faTextArrow = convertView.findViewById(R.id.faTextArrow)
            tvDescription = convertView.findViewById(R.id.tvDescription)





            view = convertView

            val font = FontManager.getTypeface(context, "fontawesome-webfont.ttf")

            tvType?.setTypeface(font)
            faTextArrow?.setTypeface(font)


        }
    }
}
