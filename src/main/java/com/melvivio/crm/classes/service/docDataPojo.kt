/*
 * Pairs a docDetail with a name and an uploadedServer flag that starts false.
 */
package com.melvivio.crm.classes.service

import com.melvivio.crm.pojo.docDetail

class docDataPojo {
    var docDetail: docDetail = docDetail()
    var name =""
    var uploadedServer=false
}
