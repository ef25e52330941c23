/*
 * Orders forms by their trimmed names, and compareValues puts a null name before any non-null one.
 */
package com.melvivio.crm.classes.ModuleSetting

import com.melvivio.crm.Response.AuthResponse.Form

class FormNameComparator : Comparator<Form> {
    override fun compare(a: Form, b: Form): Int = compareValues(a.name?.trim(), b.name?.trim())
}
