package com.dratavo.code.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window

/**
 * Dialog without a title whose content is the subclass layout on a transparent window, so the
 * layout's own background shows. Subclasses can look up their views after super.onCreate.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
