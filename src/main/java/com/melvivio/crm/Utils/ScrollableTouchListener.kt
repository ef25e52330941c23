package com.melvivio.crm.Utils

import android.view.MotionEvent
import android.view.View

// Keeps the parent from stealing touches so the view can scroll itself; released on scroll events
internal object ScrollableTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        view.parent.requestDisallowInterceptTouchEvent(true)
        // The mask drops pointer-index bits, so multi-touch actions still compare correctly.
        if ( (event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL)
            view.parent.requestDisallowInterceptTouchEvent(false)
        // Returning false lets the view's own touch handling run.
        return false
    }
}
