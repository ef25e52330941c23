package com.melvivio.crm.pojo

class weekYear {
    var weeData:String=""
    var weekYear:String=""
    /**
     * Starts at -1 until assigned, while both strings start empty.
     */
    var weekNo:Int =-1

    /*
     * The Java accessor names of the properties above, as GlobaslClass.kt calls them. @JvmName
     * keeps them apart from the property accessors of the same JVM name.
     */
    @JvmName("weeDataSet") fun setWeeData(value: String) { weeData = value }
    @JvmName("weekYearSet") fun setWeekYear(value: String) { weekYear = value }
    @JvmName("weekNoGet") fun getWeekNo() = weekNo
    @JvmName("weekNoSet") fun setWeekNo(value: Int) { weekNo = value }
}
