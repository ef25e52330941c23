/*
 * Reacts to the comment filter spinner of a CommentsFragment. It marks the chosen position in the
 * spinner adapter and reloads comments with a key picked by position. It then updates the spinner
 * background on the UI thread.
 */
package com.melvivio.crm.Fragments.ListDetail

import android.view.View
import android.widget.AdapterView

class SpinnerItemSelectedListener(frag : CommentsFragment) : AdapterView.OnItemSelectedListener {
    private val fragment = frag

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        fragment.statusSpinnerAdapter?.changeSelectedPosition(position)
        // Position 1 uses the fragment's own slug and 2 the activity key; 0 and every other
        // position load all comments.
        when (position) {
            1 -> {
                val slug = fragment.slugValue!!
                fragment.callGetComments(slug)

            }
            2 -> {
                fragment.callGetComments("activity_comments_by_mod_id")

            }
            else -> {
                fragment.callGetComments("all_comments_by_mod_id")

            }
        }
        // The fragment must be attached, since `activity!!` throws otherwise.
        fragment.activity!!.runOnUiThread {
            fragment.setTypeSpinnerBg(position)
        }
    }
}
