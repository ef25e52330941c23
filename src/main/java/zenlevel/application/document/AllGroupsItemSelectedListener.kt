/*
 * Handles a pick in a group row's rights spinner. It always moves the adapter's highlighted
 * position, but only a pick that follows a touch writes the right.
 */
package zenlevel.application.document

import android.view.View
import android.widget.AdapterView
import com.melvivio.crm.adapters.userRightAdapter
import com.melvivio.crm.pojo.ListDataNew
import kotlin.jvm.internal.Ref

class AllGroupsItemSelectedListener(private val adapter: AllGroupsAdapter, private val rightAdapter: Ref.ObjectRef<userRightAdapter?>, private val currentCard: ListDataNew) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(p0: AdapterView<*>?, view: View, position: Int, id: Long) {
        rightAdapter.element?.changeSelectedPosition(position)
        // Only a selection made by the user's touch changes the rights
        if (adapter.detail.touchRights) {
            // Positions 0, 1 and 2 map to view, edit and trash. Any other position keeps the old
            // rights but still pushes them to all groups.
            if (position == 0) {
                currentCard.rights = "view"
            } else if (position == 1) {
                currentCard.rights = "edit"
            } else if (position == 2) {
                currentCard.rights = "trash"
            }
            adapter.detail.setAllGroupRight(currentCard.rights)
            adapter.detail.touchRights = false
        }
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {

    }
}
