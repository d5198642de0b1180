package com.dratavo.code.models

/**
 * A recommended product; productType is a ProductType id.
 */
data class ProductData(val id: Int = 0, val productType: Int = 0, val imagePath: String = "", val url: String = "")
