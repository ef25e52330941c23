/*
 * Holds a list of Form objects under the property name fields.
 */
package com.melvivio.crm.WebApi.FormFieldsApi

import com.melvivio.crm.Response.AuthResponse.Form
import java.util.ArrayList

class FormFieldResponseFilter {
    var fields = ArrayList<Form>()
}
