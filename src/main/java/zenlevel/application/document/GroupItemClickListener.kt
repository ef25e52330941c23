/*
 * Handles item clicks for group rows by only logging the clicked position.
 */
package zenlevel.application.document

import android.util.Log
import android.view.View
import com.melvivio.crm.Genericrecycle.GenericAdapter

class GroupItemClickListener : GenericAdapter.OnRecyclerItemClicked {

    override fun onItemClicked(view: View?, position: Int) {
        Log.e("position--->?", "$position")
    }
}
