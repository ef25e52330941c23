/*
 * Bundles an email, a password and an auth key into one value.
 */
package com.melvivio.crm.data_classes

data class login_data(var email:String,var passwd:String,var AuthKey:String) {
}
