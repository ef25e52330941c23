/*
 * Sets the detail screen's touchRights flag on a press of the group rights spinner; returning
 * false lets the spinner still handle the touch.
 */
package zenlevel.application.document

import android.view.MotionEvent
import android.view.View

class GroupOnTouchListener(private val adapter: DocumentSingleDetailGroupAdapter) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event!!.action == MotionEvent.ACTION_DOWN) {
            adapter.detail.touchRights = true
        }
        return false
    }
}
