package com.melvivio.crm.adapters

import android.view.MotionEvent
import android.view.View

/**
 * Marks the next checkbox change as user-made by setting mandatoryCheck on ACTION_DOWN.
 */
public class BindDateTouchListener(private val holder: FormAdapter.CellViewHolder) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event!!.getAction() == MotionEvent.ACTION_DOWN) {
            holder.adapter.mandatoryCheck=true;
        }
        // Returning false leaves the event unconsumed, so normal click and check handling still
        // run.
        return false
    }
}
