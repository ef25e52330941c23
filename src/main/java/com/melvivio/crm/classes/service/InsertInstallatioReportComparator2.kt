/*
 * Orders Pair elements by their first component, cast to String, using compareValues, which puts
 * null before any string; non-Pair or non-String firsts throw ClassCastException.
 */
package com.melvivio.crm.classes.service

import java.util.Comparator

import kotlin.Pair
import kotlin.comparisons.compareValues

class InsertInstallatioReportComparator2<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        val value1 = (o1 as Pair<*, *>).first as String
        val value2 = (o2 as Pair<*, *>).first as String

        return compareValues(value1, value2)
    }
}
