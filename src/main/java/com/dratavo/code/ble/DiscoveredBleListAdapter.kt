/*
 * Shows discovered Bluetooth devices in an adapter-backed list, with each row giving the device
 * name and a fixed Bluetooth icon. The owner replaces the whole list with setDataSetList, which
 * triggers a redraw. getView reuses recycled rows by keeping their child views in a ViewHolder
 * stored in the row's tag.
 */
package com.dratavo.code.ble

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.dratavo.code.R

class DiscoveredBleListAdapter(context: Context) : BaseAdapter() {

    private val mInflater: LayoutInflater
    /**
     * Starts empty, so getCount returns 0 until setDataSetList is called.
     */
    private var dataList: List<BluetoothDevice> = emptyList()

    init {
        mInflater = LayoutInflater.from(context)
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): Any {
        return dataList[position]
    }

    override fun getItemId(position: Int): Long {
        // The position doubles as the id, so ids are not stable when the list is replaced.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var convertView = convertView
        val holder: ViewHolder

        // A null convertView means a new row is inflated and given a holder; otherwise the
        // recycled row already carries its holder in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.discovered_ble_item, null)
            holder = ViewHolder()
            holder.name = convertView!!.findViewById(R.id.name)
            holder.image = convertView.findViewById(R.id.image)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        // BluetoothDevice.name can be null, and the row then shows no text.
        val name = dataList[position].name

        if (holder.name != null) {
            holder.name!!.text = name
        }

        if (holder.image != null) {
            holder.image!!.setImageResource(R.drawable.ic_ble_on)
        }

        return convertView
    }

    /**
     * Keeps the given list itself rather than a copy, then asks the view to redraw.
     */
    fun setDataSetList(dataSetList: List<BluetoothDevice>) {
        dataList = dataSetList
        notifyDataSetChanged()
    }

    inner class ViewHolder {
        var name: TextView? = null
        var image: ImageView? = null
    }
}
