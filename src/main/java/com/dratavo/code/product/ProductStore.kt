package com.dratavo.code.product

import com.dratavo.code.DratavoApplication
import com.dratavo.code.models.ProductData
import com.google.gson.Gson
import java.io.File

/**
 * The recommended products, kept as one JSON list in the app's files folder.
 */
object ProductStore {
    private val file: File
        get() = File(DratavoApplication.appContext().filesDir, "products.json")

    fun load(): List<ProductData> {
        if (!file.exists()) {
            return emptyList()
        }
        return Gson().fromJson(file.readText(), Array<ProductData>::class.java).toList()
    }

    fun save(products: List<ProductData>) {
        file.writeText(Gson().toJson(products))
    }
}
