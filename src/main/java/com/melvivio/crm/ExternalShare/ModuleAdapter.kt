/*
 * Binds one text row per item and turns a tap into shared state for the sharing screen. In module
 * mode a tap stores the module's href as the slug and posts it on the default EventBus, while the
 * list stays open. In record mode a tap stores the record's id and shown text and finishes the
 * host activity. ExternalShare reads these three preference values on resume.
 */
package com.melvivio.crm.ExternalShare

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.melvivio.crm.Event.UpdateEvent
import com.melvivio.crm.R
import com.melvivio.crm.Response.AuthResponse.ListResponse.DataClass
import com.melvivio.crm.Utils.MyPreferences
import com.melvivio.crm.database.entity.MenusEntity

import org.greenrobot.eventbus.EventBus

/**
 * A check of 0 lists MenusEntity modules. Any other value, or null, shows dynamicList rows (each by
 * its first field), and tapping a row stores it as the chosen record and closes the activity.
 */
class ModuleAdapter(context: Context, check: Int) : RecyclerView.Adapter<ModuleAdapter.ViewHolder>() {
    internal var context: Context? = null
    private var activity: AppCompatActivity? = null
    private var arrayList = listOf<MenusEntity>()
    private var dynamicList = listOf<ArrayList<DataClass>>()
    private var layoutInflater: LayoutInflater? = null
    /**
     * Fixed at construction. The mode decides which list is counted and which list is read on
     * bind, so a list updated for the other mode is never displayed.
     */
    private var checkValue: Int? = null
    private var myPreferences: MyPreferences? = null

    init {
        this.context = context
        checkValue = check
        // The context must be an AppCompatActivity, or this cast throws. A record tap finishes
        // that activity.
        activity = context as AppCompatActivity
        myPreferences = MyPreferences(context)
        this.layoutInflater = LayoutInflater.from(context)
    }

    @SuppressLint("NotifyDataSetChanged") // This is for updating the updateModuleList
    fun updateModuleList(arrayList: List<MenusEntity>) {
        this.arrayList = arrayList
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged") // This is for updating the updateDataList
    fun updateDataList(arrayList: ArrayList<ArrayList<DataClass>>) {
        this.dynamicList = arrayList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater!!.inflate(R.layout.inflate_module_item, viewGroup, false)
        return ViewHolder(view)
    }


    @SuppressLint("SetTextI18n", "LogNotTimber")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (checkValue == null || checkValue != 0) {
            // Only the first field of each record is shown and saved, and text_show is used unless
            // it is empty. Example: text_show "" with value "Acme" shows "Acme".
            val field = dynamicList[holder.adapterPosition][0]
            holder.tvText?.text = if (field.text_show.isEmpty()) field.value else field.text_show
        } else {
            println("Is Module " + holder.adapterPosition + "    " + arrayList[holder.adapterPosition].checkModule)
            holder.tvText?.text = arrayList[holder.adapterPosition].name
        }

        // adapterPosition is read at tap time, so the listener follows the holder's current
        // position rather than the position it was bound at.
        holder.view?.setOnClickListener {
            if (checkValue == null || checkValue != 0) {
                // The record's id and shown text are what ExternalShare reads in onResume.
                myPreferences?.saveStringValues(myPreferences!!.moduleId, dynamicList[holder.adapterPosition][0].id)
                // The stored name is the text actually shown, so it is text_show or its value
                // fallback.
                myPreferences?.saveStringValues(myPreferences!!.moduleName, holder.tvText?.text.toString())
                activity?.finish()
            } else {
                // This href becomes the slug that ExternalShare uploads as module_type.
                val check = arrayList[holder.adapterPosition].href!!
                EventBus.getDefault().post(UpdateEvent(check))
                myPreferences?.saveStringValues(myPreferences!!.slugValue, check)
                println("The Slug Value is  $check")
            }
        }
    }


    override fun getItemCount(): Int {
        return if (checkValue == null || checkValue != 0) {
            dynamicList.size
        } else {
            arrayList.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Each position is its own view type, so a pooled holder is only reused for the same
        // position, and every distinct row inflates its own view.
        return position
    }

    inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var view: View? = null
        var tvText: TextView? = null

        init {
            this.view = convertView
            tvText = convertView.findViewById(R.id.tvText)
        }
    }

}
