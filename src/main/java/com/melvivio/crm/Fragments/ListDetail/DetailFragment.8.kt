package com.melvivio.crm.Fragments.ListDetail

import androidx.fragment.app.Fragment
import com.melvivio.crm.Utils.myPreference

class DetailFragment : Fragment() {

    // Compares the given company code with the one stored under the current company key.
    fun checksameCompany(uc_code: String): Boolean {
        // Throws if myPreference or its ccode is null.
        val s = myPreference?.getStringValues(myPreference?.ccode!!)
        // A missing stored value never matches, so this returns false.
        return s == uc_code
    }

}
