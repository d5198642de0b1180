/*
 * Holds the latest Wi-Fi scan list and draws one row per ScanResult. setDataSetList replaces the
 * list and notifies the attached list view so that it redraws.
 */
package com.dratavo.code.network

import android.content.Context
import android.net.wifi.ScanResult
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.dratavo.code.R

/**
 * Rows of the CNDP devices found by the Wi-Fi scan: SSID and device image. Shares its row layout
 * with DiscoveredBleListAdapter.
 */
class DiscoveredCndpListAdapter(context: Context) : BaseAdapter() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var dataList: List<ScanResult> = emptyList()

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): Any {
        return dataList[position]
    }

    /**
     * Positions serve as ids, so ids change when the list is replaced.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused when one is given, and both fields are set on every call, so a
        // reused row never shows an old SSID.
        val view = convertView ?: mInflater.inflate(R.layout.discovered_ble_item, parent, false)

        view.findViewById<TextView>(R.id.name).text = dataList[position].SSID
        view.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.cndp_device)

        return view
    }

    fun setDataSetList(dataSetList: List<ScanResult>) {
        // The caller's list is kept as given, so later changes to it should be followed by another
        // setDataSetList call.
        dataList = dataSetList
        notifyDataSetChanged()
    }
}
