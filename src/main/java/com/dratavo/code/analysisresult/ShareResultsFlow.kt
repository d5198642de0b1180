package com.dratavo.code.analysisresult

import android.content.Intent
import com.dratavo.code.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds the share files on the IO dispatcher, then offers them through a chooser as multiple
 * images.
 */
internal suspend fun ResultActivity.shareResultsFlow() {
    showLoadingDialog()
    val shareResults = withContext(Dispatchers.IO) {
        shareResults()
    }
    hideLoadingDialog()

    val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
        this.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareResults)
        this.type = "image/*"
        // The Uris are content:// Uris of this app's FileProvider.
        this.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_results)))
}
