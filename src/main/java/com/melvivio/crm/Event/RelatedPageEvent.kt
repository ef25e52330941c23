/*
 * Bundles the details of a related page into one object. Each nullable constructor argument is
 * copied into a non-null String property. Some arguments are stored under a different name, such
 * as acName into accountName and actdate into activitydate.
 */
package com.melvivio.crm.Event

class RelatedPageEvent(
    from: String? = "",
    phoneString: String? = "",
    emailString: String? = "",
    title: String? = "",
    incharge: String? = "",
    userType: String? = "",
    acName: String? = "",
    pName: String? = "",
    productName: String? = "",
    actdate: String? = "",
    accId: String? = "",
    ucCode: String? = "",
    rating: String? = "",
) {
    var phone: String = ""
    var email: String = ""
    var from: String = ""
    var appTitle: String = ""
    var appIncharge: String = ""
    var userType: String = ""
    var rating: String = ""
    var accountName: String = ""
    var primaryName: String = ""
    var productName: String = ""
    var activitydate: String = ""
    var accountId: String = ""
    var ucCode: String = ""

    /**
     * The empty-string defaults apply only when an argument is left out. An explicit null reaches
     * the !! here and throws NullPointerException.
     */
    init {
        this.from = from!!
        phone = phoneString!!
        email = emailString!!
        appTitle = title!!
        appIncharge = incharge!!
        this.userType = userType!!
        this.rating = rating!!
        accountName = acName!!
        primaryName = pName!!
        activitydate = actdate!!
        this.productName = productName!!
        this.ucCode = ucCode!!
        accountId = accId!!
    }
}
