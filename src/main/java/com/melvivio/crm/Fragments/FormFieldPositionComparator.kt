/*
 * Sorts form fields by ascending position, so fields with lower positions come first.
 */
package com.melvivio.crm.Fragments

import com.melvivio.crm.database.entity.FormFieldEntity

class FormFieldPositionComparator : Comparator<FormFieldEntity> {
    override fun compare(first: FormFieldEntity, second: FormFieldEntity): Int {
        return compareValues(first.position, second.position)
    }
}
