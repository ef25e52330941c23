/*
 * Handles the server reply to a document-code existence check. The progress indicator is hidden on
 * every outcome. When the first "Data" entry reports a non-zero CntCode, the given EditText is
 * cleared and shows an error; otherwise the reply is only logged.
 */
package com.melvivio.crm.dialog_class

import android.util.Log
import android.widget.EditText
import com.melvivio.crm.Utils.hideProgress
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckDocumentCodeExistCallback (private val edittext:EditText): Callback<ResponseBody> {

     override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
         hideProgress()

     }

     override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
         hideProgress()
         // An unparseable or empty body ends handling here and leaves the field unchanged.
         val json = try { JSONObject(response.body()?.string()) } catch (e: Exception) { return }
         Log.e("result---->",json.toString())
         val arr:JSONArray? = json.optJSONArray("Data")

         try {
             // A missing or empty "Data" array makes this parse throw, and the empty catch leaves
             // the field untouched.
             val obj = JSONObject(arr?.get(0).toString())
             val count = obj.optInt("CntCode")
             if (count != 0){
                 edittext.error="Document Code already exist"
                 edittext.setText("")
             }else{
                 Log.e("200------","------")
             }

         } catch (e: Exception) {

         }



     }
 }
