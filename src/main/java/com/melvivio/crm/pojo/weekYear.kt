package com.melvivio.crm.pojo

class weekYear {
    var weeData:String=""
    var weekYear:String=""
    /**
     * Starts at -1 until assigned, while both strings start empty.
     */
    var weekNo:Int =-1
}
