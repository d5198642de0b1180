/*
 * Shows the skin color screen through the base activity's layout and init hooks. When a result
 * arrives for request code 1 with RESULT_OK, it passes the received SkinColorId back to its own
 * caller and closes.
 */
package com.dratavo.code.customer.skincolor

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity

class SkinColorActivity : BaseActivity() {

    override fun onGetContentViewResource(): Int {
        return R.layout.skin_color_activity
    }

    override fun onInit() {
        findViewById<TextView>(R.id.txtTitle).text = getString(R.string.skin_color)
        findViewById<Button>(R.id.btnProceed).setOnClickListener {
            launchCamera()
        }
    }

    private fun launchCamera() {
        hideLoadingDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK) {
            val intent = Intent()
            // A missing SkinColorId extra is forwarded as 0, and the caller reads the value under
            // the same key.
            intent.putExtra("SkinColorId", data!!.getIntExtra("SkinColorId", 0))
            setResult(RESULT_OK, intent)
            finish()
        }
    }
}
