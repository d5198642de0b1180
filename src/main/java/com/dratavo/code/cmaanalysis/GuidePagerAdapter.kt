/*
 * Builds a two-page ViewPager of guide pages, each showing one image, one title and one step text.
 * Page n takes entry n from each of three parallel resource lists, so the lists must stay the same
 * length. The view returned by instantiateItem is also the key object that the pager passes back
 * to isViewFromObject and destroyItem.
 */
package com.dratavo.code.cmaanalysis

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.dratavo.code.R

class GuidePagerAdapter constructor(private val context: Context) : PagerAdapter() {

    /**
     * Index-aligned with stepList and imageList; its size is the page count, so a shorter sibling
     * list makes instantiateItem throw for the missing position.
     */
    private val titleList = listOf(R.string.hydration_t_zone_guide_title, R.string.hydration_u_zone_guide_title)
    private val stepList = listOf(R.string.hydration_t_zone_guide_step, R.string.hydration_u_zone_guide_step)
    private val imageList = listOf(R.drawable.moisture_guide_1, R.drawable.moisture_guide_2)

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity check works because instantiateItem returns the page view itself as the key
        // object.
        return `object` === view
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with no parent and attached explicitly below, so the pager's container owns the
        // view.
        val itemView = LayoutInflater.from(context).inflate(R.layout.guide_pager_item, null)
        val lImageView = itemView.findViewById<ImageView>(R.id.imageView)
        val lTxtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
        val lTxtStep = itemView.findViewById<TextView>(R.id.txtStep)
        lImageView.setImageResource(imageList[position])
        lTxtTitle.text = context.resources.getString(titleList[position])
        lTxtStep.text = context.resources.getString(stepList[position])

        container.addView(itemView)

        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        // The key object is the view from instantiateItem, so the cast holds for items this
        // adapter created.
        container.removeView(view as View)
    }

    override fun getCount(): Int {
        return titleList.size
    }
}
