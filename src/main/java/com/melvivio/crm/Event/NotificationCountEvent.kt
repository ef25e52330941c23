/*
 * Holds two counts; the first argument becomes otherCount and the second taskCount.
 */
package com.melvivio.crm.Event

class NotificationCountEvent(oCount: Int, tCount: Int) {
    var otherCount : Int = 0
    var taskCount : Int =0


    init {
        this.taskCount = tCount
        this.otherCount = oCount

    }
}
