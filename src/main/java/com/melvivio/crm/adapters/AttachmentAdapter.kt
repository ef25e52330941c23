/*
 * Shows ticket attachments in a RecyclerView, one row per entry with its filename, a formatted
 * date plus uploader, and an icon. The list is replaced as a whole through updateListData, which
 * redraws every row. Each row is bound from the item at the holder's adapter position.
 */
package com.melvivio.crm.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.tickets.AttachmentResponse
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.Utils.changeYYYYMMDDtoMMMDDYYYY
import com.melvivio.crm.Utils.getConstant
import kotlinx.android.synthetic.main.inflate_attachment_item.view.*

class AttachmentAdapter(internal var context : Context) : RecyclerView.Adapter<AttachmentAdapter.ViewHolder>() {

    private var layoutInflater: LayoutInflater? = LayoutInflater.from(context)
    private var myPreferences: MyPreferences = MyPreferences(context)

    // Starts empty so getItemCount reports zero before any data arrives.
    private var arrayList: ArrayList<AttachmentResponse.SingleAttachment>? = ArrayList()

    fun updateListData(list:ArrayList<AttachmentResponse.SingleAttachment>) {
        // Keeps the caller's list itself rather than a copy.
        arrayList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): ViewHolder {

        val view = layoutInflater!!.inflate(R.layout.inflate_attachment_item, viewGroup, false)

        return ViewHolder(view)
    }

    // Every position gets its own view type.
    override fun getItemViewType(position: Int) = position

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val ticket = arrayList?.get(viewHolder.adapterPosition)

        viewHolder.tvName?.setText(ticket?.filename)
        // Kotlin string concatenation turns a null uploadby into the text "null".
        viewHolder.tvUser?.setText(changeYYYYMMDDtoMMMDDYYYY(ticket?.lastmodify)  + " by " + ticket?.uploadby)

        // Entries of type "link" get a fixed icon; all others get one chosen from their filetype.
        if (ticket?.type == "link"){
            viewHolder.ivFile?.setImageResource(R.drawable.ic_link)
        } else{
            // A null filetype reaches getParticularImage as the string "null".
            viewHolder.ivFile?.setImageResource(getConstant()!!.getParticularImage(ticket?.filetype.toString()))
        }
    }

    override fun getItemCount() = arrayList!!.size

    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {

        var view: View = convertView
        /**
         * The views are looked up once here, so binding only sets values.
         */
        var tvName: TextView? = convertView.tvName
        var tvUser: TextView? = convertView.tvUser
        var ivFile: ImageView? = convertView.ivFile
    }

}
