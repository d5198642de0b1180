/*
 * Shows the computed analysis entries as a list: the view inflates a layout, then once the
 * activity exists a ProgressBarListAdapter is attached to its ListView and given the shared entry
 * list.
 */
package com.dratavo.code.analysisresult.progressbar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.dratavo.code.R
import com.dratavo.code.utils.SharedData

class ProgressBarFragment : Fragment() {
    private lateinit var adapter: ProgressBarListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.progressbar_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adapter = ProgressBarListAdapter(requireContext())

        val listView = requireView().findViewById<ListView>(R.id.listView)
        listView.adapter = adapter

        // setData copies a filtered list, so later changes to the shared list appear only after
        // another call.
        adapter.setData(SharedData.analysisBatchData.computedAnalysisEntryList)
    }
}
