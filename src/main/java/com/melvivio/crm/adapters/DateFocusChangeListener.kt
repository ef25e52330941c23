/*
 * On any focus change, gained or lost, this refreshes the whole adapter once when the shared flag
 * is set. The flag is cleared first, so later focus changes skip the refresh.
 */
package com.melvivio.crm.adapters

import android.view.View
import kotlin.jvm.internal.Ref

class DateFocusChangeListener(holder : FormAdapter.CellViewHolder,notifyList: Ref.BooleanRef) : View.OnFocusChangeListener{
    var holder = holder
    var notifyList = notifyList
    override fun onFocusChange(p0: View?, p1: Boolean) {
        try{
            if(notifyList.element){
                notifyList.element = false
                holder.adapter.notifyDataSetChanged()
            }
        }catch(ex:Exception){ex.printStackTrace()}
    }
}
