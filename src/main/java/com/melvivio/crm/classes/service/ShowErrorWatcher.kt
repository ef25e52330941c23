/*
 * Sets the given layout's background to the white field drawable once the watched text becomes
 * non-empty. Clearing the text never restores another background, and a null layout makes the
 * watcher do nothing.
 */
package com.melvivio.crm.classes.service

import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout

import com.melvivio.crm.R

class ShowErrorWatcher(private val liner: LinearLayout?) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        if (s.toString().isNotEmpty()) {
            if (liner != null) {
                liner.setBackgroundResource(R.drawable.field_back_white)
            }
        }
    }
}
