/*
 * Marks the next group spinner selection as user-made, and returning false lets the spinner still
 * handle the touch.
 */
package zenlevel.application.document

import android.view.MotionEvent
import android.view.View

class GroupsTouchListener(private val adapter: GroupsAdapter) : View.OnTouchListener {
    override fun onTouch(p0: View?, event: MotionEvent?): Boolean {
        if (event!!.action == MotionEvent.ACTION_DOWN) {
            adapter.detail.touchGroupsRights = true
        }
        return false
    }
}
