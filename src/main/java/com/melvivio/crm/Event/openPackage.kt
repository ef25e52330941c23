/*
 * Carries one adapter position as a mutable Int constructor property.
 */
package com.melvivio.crm.Event

class openPackage(
    var adapterPostion: Int
){

}
