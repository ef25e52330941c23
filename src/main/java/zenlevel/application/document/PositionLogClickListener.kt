/*
 * Logs the tapped row's position and does nothing else on an item click.
 */
package zenlevel.application.document

import android.util.Log
import android.view.View

import com.melvivio.crm.Genericrecycle.GenericAdapter

class PositionLogClickListener : GenericAdapter.OnRecyclerItemClicked {
    override fun onItemClicked(v: View?, position: Int) {
        Log.e("position--->?", position.toString())

    }

}
