package com.melvivio.crm.adapters

import android.content.Intent
import android.view.View
import com.melvivio.crm.MapsActivity
import com.melvivio.crm.Utils.OnSingleClickListener

/**
 * The inner listener opens MapsActivity with the row index as the "position" extra and the form's
 * receiver tag as "class".
 */
class MapOpenClickListener (private val holder: FormAdapter.CellViewHolder, private val adapterPosition:Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                // No activity is started without an activity instance.
                if(holder.adapter.activityInstance!=null){
                    holder.adapter.activityInstance!!.apply {
                        startActivity(Intent(this,MapsActivity::class.java).putExtra("position",adapterPosition)
                            .putExtra("class", holder.adapter.classCheckForSelection))
                    }
                }
            }
        }.onClick(v)
    }
}
