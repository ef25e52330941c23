/*
 * Marks the next spinner selection as user-made, and returning false lets the spinner still handle
 * the touch.
 */
package zenlevel.application.document

import android.view.MotionEvent
import android.view.View

class AllGroupsTouchListener(private val adapter: AllGroupsAdapter) : View.OnTouchListener {
    override fun onTouch(p0: View?, event: MotionEvent?): Boolean {
        if (event!!.action == MotionEvent.ACTION_DOWN) {
            adapter.detail.touchRights = true
        }
        return false
    }
}
