/*
 * Holds a source entry's slug, code, search name and package fields, all defaulting to empty
 * strings.
 */
package com.melvivio.crm.Response.AuthResponse.AutoComplete

class source()   {

    val slug : String = ""
    val slugid : String = ""
    var slugCount : String ?= ""
    val uc_code: String = ""
    val searchname: String = ""

    var package_name: String ?= ""

    var packageid: String ?= ""

  }
