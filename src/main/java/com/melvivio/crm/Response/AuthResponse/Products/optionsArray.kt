package com.melvivio.crm.Response.AuthResponse.Products

/**
 * A module of a product (SingleProduct.modules). No caller reads a member of it.
 */
class optionsArray
