package com.melvivio.crm.Fragments.ListDetail

import android.view.View

/**
 * An OnClickListener that does nothing.
 */
object NoOpClickListener : View.OnClickListener {
    /**
     * Being an object, one shared instance serves every view.
     */
    override fun onClick(view: View?) {}
}
