/*
 * Handles taps on group rows by only logging the tapped position, and changes no state.
 */
package zenlevel.application.document

import android.util.Log
import android.view.View
import com.melvivio.crm.Genericrecycle.GenericAdapter

class AllGroupsRecyclerClickListener : GenericAdapter.OnRecyclerItemClicked {
    override fun onItemClicked(view: View?, position: Int) {
        Log.e("position--->?", "" + position)
    }
}
