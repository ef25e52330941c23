package com.melvivio.crm.pojo

/**
 * Holds one field's id and label, both empty strings by default and never null.
 */
class GroupBy {
    var field_id: String = ""
    var field_label: String = ""

    /* The Java getter name of field_label, as GroupByAdapter calls it. */
    @JvmName("fieldLabelValue") fun getField_label() = field_label
}
