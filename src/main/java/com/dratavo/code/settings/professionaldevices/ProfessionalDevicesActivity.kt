/*
 * Shows promotional pages for three professional devices one device at a time, each as a two-page
 * ViewPager with a circle indicator. A private step enum tracks which device is shown. Each call
 * to loadAdDevice, first from onInit and then from the next button, rebuilds the shared list for
 * the current step and attaches a fresh adapter. It then advances the step, and on the last step
 * it disables the next button instead.
 */
package com.dratavo.code.settings.professionaldevices

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.customui.pageindicator.CirclePageIndicator
import timber.log.Timber

class ProfessionalDevicesActivity : BaseActivity() {

    /**
     * Holds the step the next loadAdDevice call will display, not the one on screen; it starts at
     * the first device.
     */
    private var currentDeviceStep = DeviceStep.STEP_1_CMA

    override fun onGetContentViewResource(): Int {
        return R.layout.professional_devices_activity
    }

    override fun onInit() {
        val txtTitle = findViewById<TextView>(R.id.txtTitle)
        txtTitle.text = resources.getString(R.string.professional_devices)

        loadAdDevice()

        findViewById<Button>(R.id.btnNextDevice).setOnClickListener {
            loadAdDevice()
        }

        findViewById<Button>(R.id.btnLearnMore).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/full-facial-analysis-myskin-choice"))
            startActivity(intent)
        }

        findViewById<Button>(R.id.btnUpgrade).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/contact-us"))
            startActivity(intent)
        }
    }

    /**
     * The six ads are built on every call, but only the pair for the current step is added. Within
     * a pair, both ads share the first constructor argument, which is read back as deviceType for
     * the title text.
     */
    private fun loadAdDevice(){
        val adDermoPico = DeviceAdData(R.string.dermopico, R.drawable.dermopico_skin_analyzer, R.string.dermopico_skin_analyzer, R.string.device_description)
        val adMyskinChoiceCma = DeviceAdData(R.string.dermopico, R.drawable.myskinchoice, R.string.myskin_choice_cma, R.string.device_description)

        val adDermoSmart = DeviceAdData(R.string.dermosmart, R.drawable.dermo_cnd_device, R.string.smart_myskin_analyzer, R.string.device_description)
        val adMyskinChoiceCnd = DeviceAdData(R.string.dermosmart, R.drawable.myskinchoice, R.string.myskin_choice_cnd, R.string.device_description)

        val adWayskin = DeviceAdData(R.string.wayskin, R.drawable.wayskin, R.string.wayskin_device, R.string.device_description)
        val adMyskinChoiceWayskin = DeviceAdData(R.string.wayskin, R.drawable.ad_wayskin_2, R.string.myskin_choice_wayskin, R.string.device_description)

        // The list is a reused field, so clearing it first keeps the pager at exactly two pages
        // instead of adding to the previous device's pages.
        deviceAdList.clear()

        when(currentDeviceStep) {
            DeviceStep.STEP_1_CMA -> {
                findViewById<TextView>(R.id.txtDeviceName).text = getString(adDermoPico.deviceType)
                deviceAdList.add(adDermoPico)
                deviceAdList.add(adMyskinChoiceCma)

                // Moves the step forward for the next click, e.g. STEP_1_CMA (ordinal 0) becomes
                // STEP_2_CND (ordinal 1).
                currentDeviceStep = currentDeviceStep.nextStep
            }

            DeviceStep.STEP_2_CND -> {
                findViewById<TextView>(R.id.txtDeviceName).text = getString(adDermoSmart.deviceType)
                deviceAdList.add(adDermoSmart)
                deviceAdList.add(adMyskinChoiceCnd)

                currentDeviceStep = currentDeviceStep.nextStep
            }
            DeviceStep.STEP_3_WAYSKIN -> {
                findViewById<TextView>(R.id.txtDeviceName).text = getString(adWayskin.deviceType)
                deviceAdList.add(adWayskin)
                deviceAdList.add(adMyskinChoiceWayskin)

                // The last step does not advance, since nextStep from ordinal 2 would look up
                // ordinal 3, which fromOrdinal rejects with a RuntimeException. Disabling the
                // button instead makes this the final call.
                val btnNextDevice = findViewById<Button>(R.id.btnNextDevice)
                btnNextDevice.isEnabled = false
            }
        }


        // A new adapter is created over the same list on every call, and the indicator below is
        // bound to the pager again after the adapter is replaced.
        adapter = ProfessionalDevicesAdapter(this, deviceAdList)
        val pagerDevice = findViewById<ViewPager>(R.id.pagerDevice)
        pagerDevice.adapter = adapter

        val circlePageIndicator = findViewById<CirclePageIndicator>(R.id.circlePageIndicator)
        circlePageIndicator.setViewPager(findViewById(R.id.pagerDevice))

    }

    private lateinit var adapter: ProfessionalDevicesAdapter
    private val deviceAdList: MutableList<DeviceAdData> = mutableListOf()



    private enum class DeviceStep {
        STEP_1_CMA,
        STEP_2_CND,
        STEP_3_WAYSKIN;

        companion object {
            /**
             * Searches values() linearly for a matching ordinal and throws for any number outside
             * 0 to 2, including negatives.
             */
            fun fromOrdinal(ordinal: Int): DeviceStep {
                return values().firstOrNull { it.ordinal == ordinal }
                    ?: throw RuntimeException("Invalid ordinal=$ordinal")
            }
        }

        // Computed on each access from ordinal + 1, with the result logged through Timber; it only
        // succeeds for the first two steps.
        val nextStep: DeviceStep
            get() {
                val nextOrdinal = ordinal + 1
                val ret = fromOrdinal(nextOrdinal)
                Timber.d("return=$ret")
                return ret
            }
    }
}
