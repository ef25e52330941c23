/*
 * Holds quote price, last price and quantity, all kept as strings.
 */
package com.melvivio.crm.pojo

class packageData {
    var  quoteprice:String =""
    var lastPrice:String =""
    var  qty:String =""
}
