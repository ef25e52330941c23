/*
 * On a press (`ACTION_DOWN`) on the type spinner it sets `ontouchDoc`, and returning false lets
 * the spinner still handle the touch and open.
 */
package zenlevel.application.document

import android.view.MotionEvent
import android.view.View

class LandingPageTouchListener (
    private val callback: LandingPageCallback) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event!!.action == MotionEvent.ACTION_DOWN) {
            callback.detail.ontouchDoc = true
        }
        return false
    }
}
