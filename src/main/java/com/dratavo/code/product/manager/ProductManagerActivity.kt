/*
 * Hosts the product manager fragment inside the shared header layout, hides the header's
 * connection and battery indicators, and wires the back and home buttons. It also handles the
 * fragment's save callbacks. When a save starts it shows a loading dialog. On success it hides the
 * dialog and finishes the activity, and on failure it hides the dialog and shows the
 * image-required message. A keyboard workaround object is created in onStart and is then passed
 * the resume, pause and destroy events.
 */
package com.dratavo.code.product.manager

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity

class ProductManagerActivity : BaseActivity(), ProductManagerFragment.ProductManagerFragmentListener {
    /**
     * Stays null until onStart runs, which is why each lifecycle method below checks it before
     * use.
     */
    private var keyBoardBugWorkaround: AndroidBug5497Workaround? = null

    init {
        forceLockedOrientation = false
    }

    override fun onInit() {
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.product_manager_activity
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.product_manager_activity)
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment, and replacing it would throw that instance away.
        if (null == savedInstanceState) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, ProductManagerFragment.newInstance())
                    .commit()
        }

        val txtTitle = findViewById<TextView>(R.id.txtTitle)
        txtTitle.text = resources.getString(R.string.product_recommendation)

        val imgBleConnectionState = findViewById<ImageView>(R.id.imgBleConnectionState)
        imgBleConnectionState.visibility = View.GONE

        val imgWifiConnectionState = findViewById<ImageView>(R.id.imgWifiConnectionState)
        imgWifiConnectionState.visibility = View.GONE

        val txtBatteryLevel = findViewById<TextView>(R.id.txtBatteryLevel)
        txtBatteryLevel.visibility = View.GONE

        val btnBack = findViewById<ImageView>(R.id.btnBack)
        btnBack.setOnClickListener {
            finish()
        }

        val imgHome = findViewById<ImageView>(R.id.imgHome)
        imgHome.setOnClickListener {
            startMainActivity()
        }
    }

    override fun onStart() {
        super.onStart()

        keyBoardBugWorkaround = AndroidBug5497Workaround(this)


    }

    override fun onSaveStart() {
        showLoadingDialog(false)
    }
    /**
     * A successful save closes the screen, so the user returns to the previous activity.
     */
    override fun onSaveSuccess() {
        hideLoadingDialog()
        finish()
    }
    override fun onSaveError() {
        hideLoadingDialog()
        val message = getString(R.string.product_image_required)
        showMessageDialog(message)
    }

    override fun onResume() {
        super.onResume()

        // onStart always runs before onResume, so the object normally exists here.
        if (null != keyBoardBugWorkaround) {
            keyBoardBugWorkaround!!.onResume()
        }
    }

    override fun onPause() {
        if (null != keyBoardBugWorkaround) {
            keyBoardBugWorkaround!!.onPause()
        }

        super.onPause()
    }

    override fun onDestroy() {
        if (null != keyBoardBugWorkaround) {
            keyBoardBugWorkaround!!.onDestroy()
        }

        super.onDestroy()
    }
}
