/*
 * Pairs an optional File and Uri with code, description and remark strings.
 */
package com.melvivio.crm.pojo

import android.net.Uri
import java.io.File

class docDetail
{
    var doc_imagurl: File?=null
    var doc_imagUri: Uri?= null
    var doc_code:String =""
    var doc_desc:String =""
    var doc_remarrks:String =""

}
