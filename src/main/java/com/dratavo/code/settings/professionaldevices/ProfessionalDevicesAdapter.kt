/*
 * ViewPager asks getCount for the number of pages and instantiateItem for each page as it comes
 * into range. instantiateItem inflates the page for that position, fills it from the DeviceAdData
 * resource ids, adds it to the container and returns the view itself as the page key. destroyItem
 * removes that view again. The list is read on every call, so a change to it shows only after
 * notifyDataSetChanged.
 */
package com.dratavo.code.settings.professionaldevices

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.dratavo.code.R

/**
 * One page per DeviceAdData: image, title and description.
 */
class ProfessionalDevicesAdapter(private val context: Context, private val deviceAdList: MutableList<DeviceAdData>) : PagerAdapter() {

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Same-instance comparison is enough because the key is the page view.
        return `object` === view
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val deviceAd = deviceAdList[position]
        val itemView = LayoutInflater.from(context).inflate(R.layout.professional_device_item, container, false)
        itemView.findViewById<ImageView>(R.id.imgAd).setImageResource(deviceAd.image)
        itemView.findViewById<TextView>(R.id.txtAdTitle).text = context.getString(deviceAd.title)
        itemView.findViewById<TextView>(R.id.txtAdDescription).text = context.getString(deviceAd.description)

        container.addView(itemView)

        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    override fun getCount(): Int {
        return deviceAdList.size
    }
}
