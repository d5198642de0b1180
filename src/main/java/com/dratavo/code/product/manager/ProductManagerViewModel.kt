package com.dratavo.code.product.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dratavo.code.models.ProductData
import com.dratavo.code.product.ProductStore

/**
 * Edits a copy of the stored products; only saveAllProducts writes them back, and only when every
 * product has an image.
 */
class ProductManagerViewModel : ViewModel() {
    private val productList = MutableLiveData<List<ProductData>>()
    private val saveResult = MutableLiveData<Boolean>()

    val products: LiveData<List<ProductData>> = productList
    val saveProductsResult: LiveData<Boolean> = saveResult

    private val currentProducts: List<ProductData>
        get() = productList.value ?: emptyList()

    fun initData() {
        productList.value = ProductStore.load()
    }

    /**
     * The given product only tells the type; the new product gets the next free id.
     */
    fun addProduct(product: ProductData) {
        val newId = (currentProducts.maxOfOrNull { it.id } ?: 0) + 1
        productList.value = currentProducts + product.copy(id = newId, imagePath = "", url = "")
    }

    fun deleteProduct(product: ProductData) {
        productList.value = currentProducts.filter { it.id != product.id }
    }

    fun updateProductUrl(id: Int, url: String) {
        productList.value = currentProducts.map { if (it.id == id) it.copy(url = url) else it }
    }

    fun updateProductImagePath(id: Int, path: String) {
        productList.value = currentProducts.map { if (it.id == id) it.copy(imagePath = path) else it }
    }

    fun saveAllProducts() {
        val products = currentProducts
        if (products.any { it.imagePath.isEmpty() }) {
            saveResult.value = false
        } else {
            ProductStore.save(products)
            saveResult.value = true
        }
    }
}
