/*
 * Lists SingleUser entries as plain text labels and reports a tapped row to the
 * SelectionClickListener given at construction. The list starts empty and is replaced by either
 * updateList. The two-argument form also sets the tag position sent with each tap, while the
 * one-argument form keeps the last one, which is initially 0.
 */
package com.melvivio.crm.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.Interfaces.SelectionClickListener
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.SingleUser
import com.melvivio.crm.Utils.MyPreferences

import java.util.ArrayList

class UserAdapter(
        context: Context
        , listener : SelectionClickListener
) :
        RecyclerView.Adapter<UserAdapter.ViewHolder>() {

    internal var context: Context? = context
    private  var userList: List<SingleUser>? = null
    private  var layoutInflater: LayoutInflater? = null
    private  var myPreferences: MyPreferences? = null
    private var onclickListener : SelectionClickListener? = null
    /**
     * Passed as the second argument of onSelectionClick; it stays 0 until updateList with a tag
     * position changes it.
     */
    private var listSelection :Int ? =0
    private var activity: AppCompatActivity

    init {
        userList = ArrayList()
        this.layoutInflater = LayoutInflater.from(context)
        this.myPreferences = MyPreferences(context)
        // The context must be an AppCompatActivity, or construction fails with a
        // ClassCastException.
        this.activity = context as AppCompatActivity
        this.onclickListener = listener
    }

    fun updateList(list: List<SingleUser>) {
        userList = list
        notifyDataSetChanged()
    }
    fun updateList(list: List<SingleUser>,tagPos : Int) {
        userList = list
        listSelection = tagPos
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {

        val view: View
            view = layoutInflater?.inflate(R.layout.inflate_search_option, viewGroup, false)
                ?: throw NullPointerException()
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val userObj = userList ?: throw NullPointerException()

         holder.tvLabel!!.text  = userObj[position].label

        holder.tvLabel?.setOnClickListener {
            // The row index is the one captured at bind time, while listSelection is read when the
            // tap happens.
            onclickListener?.onSelectionClick(position,listSelection?:throw NullPointerException())
        }

    }

    /**
     * Each position is its own view type, so holders are only reused at the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    override fun getItemCount(): Int {
        return userList?.size ?: throw NullPointerException()
    }

    inner class ViewHolder(convertView: View): RecyclerView.ViewHolder(convertView) {


        var view: View? = null
        var tvLabel: TextView? = null
        var checkBox: AppCompatCheckBox? = null


        init {


            tvLabel = convertView.findViewById(R.id.tvLabel)
            checkBox = convertView.findViewById(R.id.checkBox)

            // The row layout's checkbox is hidden, so each row shows only its label.
            checkBox?.visibility = View.GONE

            view = convertView

        }
    }
}
