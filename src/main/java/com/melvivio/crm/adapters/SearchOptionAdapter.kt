/*
 * Shows menu entries as labelled checkboxes and writes each toggle back into the MenusEntity
 * object itself, so the caller reads the selections from the same list it passed in. The list is
 * assigned in init, and nothing here calls notify after it changes. The context must be an
 * AppCompatActivity.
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

import com.melvivio.crm.R
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.database.entity.MenusEntity

class SearchOptionAdapter(context: Context, menuList: List<MenusEntity>) : RecyclerView.Adapter<SearchOptionAdapter.ViewHolder>() {
    internal var context: Context? = null
    private var layoutInflater: LayoutInflater? = null
     var arrayList: List<MenusEntity>? = null
    private var activity: AppCompatActivity? = null
    private var myPreferences: MyPreferences? = null



        init {
        arrayList = menuList
        layoutInflater = LayoutInflater.from(context.also { this.context = it })
        // Throws ClassCastException if the context is not an AppCompatActivity.
        activity = context as AppCompatActivity
        myPreferences = MyPreferences(context)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view: View =
            layoutInflater!!.inflate(R.layout.inflate_search_option, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (arrayList != null) {
            if (!arrayList!!.isEmpty()) {

                val dataItem: MenusEntity = arrayList!![position]

                holder.tvLabel!!.text = dataItem.changename
                // The saved state is applied before the listener is attached, so restoring it does
                // not trigger this row's write-back.
                holder.checkBox?.isChecked = dataItem.isChecked

                // Captures the position from bind time and changes the entity in place; for
                // example, ticking row 2 sets arrayList[2].isChecked to true and nothing else is
                // notified.
                holder.checkBox?.setOnCheckedChangeListener { _, isChecked ->

                    arrayList!![position].isChecked = isChecked
                }


            }
        }
    }


    override fun getItemCount(): Int {
        return arrayList!!.size
    }

    // Every row gets its own view type, so holders are not reused between rows
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
         var view: View?
        var tvLabel: TextView? = null
        /**
         * The checkbox whose toggles are stored in MenusEntity.isChecked.
         */
        var checkBox: AppCompatCheckBox? = null

        init {
            this.view = convertView
            tvLabel = convertView.findViewById(R.id.tvLabel)
            checkBox = convertView.findViewById(R.id.checkBox)

        }}}
