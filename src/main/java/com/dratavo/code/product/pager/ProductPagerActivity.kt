/*
 * Sets up the pages in three ordered steps. onInit fills productTypes first, because the inner
 * adapter reads that list for its page count and for the type on each page. showProducts then
 * builds a new adapter over a fresh ProductStore.load() snapshot and binds the indicator to it.
 * Only after that is the selected page set. onRestart rebuilds the adapter the same way and puts
 * back the page the pager was on.
 */
package com.dratavo.code.product.pager

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.customui.pageindicator.CirclePageIndicator
import com.dratavo.code.models.AnalysisGroup
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.ProductData
import com.dratavo.code.models.ProductType
import com.dratavo.code.product.ProductStore
import com.dratavo.code.product.manager.ProductManagerActivity
import java.io.File

/**
 * One page per product type of the analysis group (sensitivity only for CNDP), opened on the
 * selected type. Each page shows the stored products of its type; a product's URL opens in the
 * browser. Edit opens the product manager, and the pages are reloaded on return.
 */
class ProductPagerActivity : BaseActivity() {
    /**
     * Kept in ProductType.values() order, without SENSITIVITY outside CNDP; a page's position is
     * its index here.
     */
    private lateinit var productTypes: List<ProductType>
    private lateinit var viewPager: ViewPager

    override fun onGetContentViewResource(): Int {
        return R.layout.product_pager_activity
    }

    override fun onInit() {
        findViewById<TextView>(R.id.txtTitle).text = getString(R.string.product_recommendation)

        // A missing group extra falls back to CMA's id.
        val analysisGroupId = intent.getIntExtra("EXTRA_ANALYSIS_GROUP", AnalysisGroup.CMA.id)
        val selectedProductTypeId = intent.getIntExtra("EXTRA_SELECTED_PRODUCT_TYPE", 0)
        productTypes = ProductType.values().filter {
            it != ProductType.SENSITIVITY || analysisGroupId == AnalysisGroup.CNDP.id
        }

        viewPager = findViewById(R.id.viewPager)
        findViewById<Button>(R.id.btnEditProducts).setOnClickListener {
            startActivity(Intent(this, ProductManagerActivity::class.java))
        }
        showProducts()
        // ViewPager ignores currentItem while it has no adapter, so this comes after showProducts.
        // If no listed type has the id (for example SENSITIVITY outside CNDP), indexOfFirst gives
        // -1 and coerceAtLeast(0) opens the first page.
        viewPager.currentItem = productTypes.indexOfFirst { it.id == selectedProductTypeId }.coerceAtLeast(0)
    }

    override fun onRestart() {
        super.onRestart()
        // Back from the product manager: show what it saved, on the same page.
        val currentItem = viewPager.currentItem
        // onRestart runs after any stop, returning from the browser included. Replacing the
        // adapter resets the pager to page 0, so currentItem is saved first.
        showProducts()
        viewPager.currentItem = currentItem
    }

    private fun showProducts() {
        viewPager.adapter = ProductPagerAdapter(ProductStore.load())
        findViewById<CirclePageIndicator>(R.id.circlePageIndicator).setViewPager(viewPager)
    }

    private inner class ProductPagerAdapter(private val products: List<ProductData>) : PagerAdapter() {

        /**
         * Counted from the types, not the products, so a type with no products still gets a page,
         * just an empty one.
         */
        override fun getCount(): Int = productTypes.size

        override fun isViewFromObject(view: View, item: Any): Boolean = view == item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val productType = productTypes[position]
            val inflater = LayoutInflater.from(container.context)
            val page = inflater.inflate(R.layout.product_pager_page, container, false)
            page.findViewById<TextView>(R.id.txtProductType).setText(
                AnalysisType.values().first { it.productType == productType && it.stringId != 0 }.stringId
            )
            val layoutProducts = page.findViewById<LinearLayout>(R.id.layoutProducts)
            products.filter { it.productType == productType.id }.forEach { product ->
                val item = inflater.inflate(R.layout.product_pager_item, layoutProducts, false)
                val imgProduct = item.findViewById<ImageView>(R.id.imgProduct)
                Glide.with(imgProduct).load(File(product.imagePath)).into(imgProduct)
                val txtUrl = item.findViewById<TextView>(R.id.txtUrl)
                txtUrl.text = product.url
                // A product with an empty URL is still listed, but tapping it does nothing.
                if (product.url.isNotEmpty()) {
                    item.setOnClickListener {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(product.url)))
                    }
                }
                layoutProducts.addView(item)
            }
            // The page is added to the container and returned as its own key; destroyItem removes
            // that same view.
            container.addView(page)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }
}
