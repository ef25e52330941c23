/*
 * Mutable holder of three Boolean flags plus one non-null InsideData record.
 */
package com.melvivio.crm.Response.AuthResponse.Products

class CreatePackageResponse {
    var status:Boolean?=false
    var code:Boolean?=false
    var message:Boolean?=false
    var data:InsideData = InsideData()
}
