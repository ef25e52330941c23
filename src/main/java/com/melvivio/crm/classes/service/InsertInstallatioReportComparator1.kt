/*
 * Orders Pair elements by their first component, cast to String, using compareValues, which puts
 * null before any string; other arguments throw ClassCastException.
 */
package com.melvivio.crm.classes.service

import java.util.Comparator

import kotlin.Pair
import kotlin.comparisons.compareValues

class InsertInstallatioReportComparator1<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        val value1 = (o1 as Pair<String, String>).first
        val value2 = (o2 as Pair<String, String>).first

        return compareValues(value1, value2)
    }
}
