/*
 * Shows the logged-in customer's analysis batches as a list and lets the user open one batch's
 * results or go on to comparing its images. On start it asks the view model to delete cancelled
 * non-cloud batches and then to load the history. Each list the view model emits replaces the
 * RecyclerView adapter. Tapping a row stores that batch's id in batchId and enables the compare
 * button. Confirming the dialog opens ResultActivity, while the compare button opens
 * CompareImagesActivity with the same id.
 */
package com.dratavo.code.analysishistory

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratavo.code.R
import com.dratavo.code.analysishistory.compareimages.CompareImagesActivity
import com.dratavo.code.analysisresult.ResultActivity
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.SharedData
import timber.log.Timber

class AnalysisHistoryActivity : NetworkConnectionActivity() {

    lateinit var recyclerAdapter: HistoryRecyclerAdapter

    private lateinit var viewModel: AnalysisHistoryViewModel
    private var batchDataList: MutableList<AnalysisBatchData>? = null
    /**
     * Id of the last tapped batch; -1 means no row has been chosen yet, which the compare-images
     * handler checks.
     */
    var batchId: Long = -1

    lateinit var mContext: Context

    override fun onInit() {
        Timber.d(" ")
        super.onInit()

        mContext = this
        findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.analysis_history)

        findViewById<TextView>(R.id.txtUserName).text = SharedData.customer.firstName+" "+SharedData.customer.lastName

        viewModel = ViewModelProvider(this).get(AnalysisHistoryViewModel::class.java)

        //Delete all cancelled and non-cloud batch analyses, Cleanup
        viewModel.deleteAllCancelledAndNoCloudBatchAnalyses()

        // fetch all analysis
        viewModel.fetchAnalysisHistory()

        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager

        // Runs for every list the database query emits, and each run builds a fresh adapter whose
        // constructor computes that list's scores.
        viewModel.analysisHistoryData.observe(this,{batchData->
            val itemSelListener = object : HistoryRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    findViewById<Button>(R.id.btnCompareImages).isEnabled = true
                    // The position indexes the adapter that is current at tap time, and a batch
                    // without an id throws here.
                    batchId=recyclerAdapter.analysisBatchDataList[position].analysisBatch.id!!
                    MessageDialog(
                        mContext,
                        getString(R.string.go_to_results_page_confirmation),
                        firstButtonText = getString(R.string.ok),
                        secondButtonText = getString(R.string.cancel),
                        firstButtonOnClickListener = {
                            showResultActivity()
                        }
                    ).show()
                }
            }
            recyclerAdapter = HistoryRecyclerAdapter(this, batchData)
            findViewById<RecyclerView>(R.id.recyclerView).adapter=recyclerAdapter
            recyclerAdapter.onItemClickListener = itemSelListener
        })

        // disabled until a history item is selected
        findViewById<Button>(R.id.btnCompareImages).isEnabled = false

        findViewById<Button>(R.id.btnCompareImages).setOnClickListener {
            // The button is enabled only by a row tap, which also sets the id, so the toast branch
            // is a fallback for a missing selection.
            if(batchId != -1L){
                Intent(this, CompareImagesActivity::class.java).apply {
                    putExtra("EXTRA_BATCH_ID", batchId)
                }.run {
                    startActivity(this)
                    // Finishing here removes the history screen from the back stack beneath
                    // CompareImagesActivity.
                    finish()
                }
            }else{
                Toast.makeText(this,R.string.select_result_again,Toast.LENGTH_SHORT).show()
            }

        }

        findViewById<Button>(R.id.btnCompare).setOnClickListener {
            Toast.makeText(applicationContext,R.string.coming_soon,Toast.LENGTH_SHORT).show()
        }
    }

    internal fun showResultActivity(){
        val resultActivity = Intent(this,ResultActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
            // ResultActivity receives the tapped id and a flag marking that it came from history,
            // and this activity stays open underneath.
            putExtra(ResultActivity.EXTRA_BATCH_ID, batchId)
            putExtra(ResultActivity.EXTRA_LAUNCHED_FROM_HISTORY, true)
        }
        startActivity(resultActivity)

    }

    fun onBack() { onBackPressed() }

    override fun onGetContentViewResource(): Int {
        return R.layout.analysis_history_activity
    }
}
