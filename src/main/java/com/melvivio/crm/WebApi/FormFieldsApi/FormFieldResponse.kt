/*
 * Wraps the form field entities returned by the get_form_fields request.
 */
package com.melvivio.crm.WebApi.FormFieldsApi

import com.melvivio.crm.database.entity.FormFieldEntity
import java.util.ArrayList

class FormFieldResponse {
    var fields = ArrayList<FormFieldEntity>()
}
