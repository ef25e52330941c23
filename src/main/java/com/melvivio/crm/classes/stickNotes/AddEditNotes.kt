package com.melvivio.crm.classes.stickNotes

import android.content.Context
import android.view.WindowManager
import android.widget.PopupWindow

/**
 * Root view is the popup's own window. Call only after show(), or the layout-params cast fails.
 */
fun PopupWindow.dimBehind() {
    val container = contentView.rootView
    val context = contentView.context
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val p = container.layoutParams as WindowManager.LayoutParams
    p.flags = p.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
    p.dimAmount = 0.3f
    wm.updateViewLayout(container, p)
}
