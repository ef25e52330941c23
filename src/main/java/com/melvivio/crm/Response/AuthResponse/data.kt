package com.melvivio.crm.Response.AuthResponse

/**
 * The data of ProductForm. No caller reads a member of it.
 */
class data
