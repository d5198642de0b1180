/*
 * Shows a disclaimer dialog, then plays a short logo intro before moving on. Tapping OK posts
 * message 0 with a 1 s delay, which fades the logo in and posts message 1 for 3 s later; message 1
 * hides the logo and calls startMainActivity. onDestroy clears any messages that are still
 * pending.
 */
package com.dratavo.code

import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.animation.AnimationUtils
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.dialog.MessageDialog
import kotlinx.android.synthetic.main.startup_activity.imgLogo

class StartupActivity : BaseActivity() {

    /**
     * The Handler is created with no looper argument, so it uses the looper of the thread that
     * builds the activity, and its messages run on that thread.
     */
    private val animationHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    val ani = AnimationUtils.loadAnimation(this@StartupActivity, R.anim.intro_fade_in_out2)
                    imgLogo.startAnimation(ani)
                    imgLogo.visibility = View.VISIBLE
                    // The logo therefore shows about 4 s after OK: 1 s of delay, then 3 s on
                    // screen.
                    sendEmptyMessageDelayed(1, 3000)
                }
                1 -> {
                    imgLogo.visibility = View.GONE
                    startMainActivity()
                }
            }
        }
    }

    override fun onInit() {
        val title = getString(R.string.disclaimer)
        val message = getString(R.string.disclaimer_content)
        val btnOk = getString(R.string.ok)
        // Only the OK listener starts the intro, so nothing moves on until the disclaimer is
        // accepted.
        MessageDialog(this, message, title, null, btnOk, null, null, View.OnClickListener {
            animationHandler.sendEmptyMessageDelayed(0, 1000)
        }).show()
    }

    override fun onResume() {
        super.onResume()
        // NOSENSOR ignores device rotation, and setting it on every resume keeps it in force after
        // returning from another screen.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.startup_activity
    }

    override fun onDestroy() {
        // A closed screen drops its pending intro steps, so it neither touches its views nor opens
        // the main screen afterwards.
        animationHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
