package com.melvivio.crm.adapters

import android.view.MotionEvent
import android.view.View

class SpinnerTouchListener (private val holder: FormAdapter.CellViewHolder) : View.OnTouchListener {

    /**
     * Flags showSpinner on ACTION_DOWN; throws if the event is null.
     */
    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        if (motionEvent!!.action == MotionEvent.ACTION_DOWN) {
            holder.adapter.showSpinner = true
        }
        // Return false to allow the event to propagate as well
        return false
    }
}
