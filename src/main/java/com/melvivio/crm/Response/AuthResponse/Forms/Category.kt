package com.melvivio.crm.Response.AuthResponse.Forms

/**
 * An entry of CategoryResponse (categories, products). No caller reads a member of it.
 */
class Category
