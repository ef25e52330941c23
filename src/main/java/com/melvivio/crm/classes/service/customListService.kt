/*
 * Holds one service card: its display fields plus jobId, serviceDetailId, date, taxRate and
 * enginerCode, with data-class equality and copy.
 */
package com.melvivio.crm.classes.service

import java.util.Date

import unnamed.displayFieldService

data class customListService(
    var list:ArrayList<displayFieldService>,var jobId:String,var serviceDetailId:String,var date: Date,var taxRate:String,var enginerCode:String,)
