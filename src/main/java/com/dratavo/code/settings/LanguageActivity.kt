/*
 * Lets the user pick the app language from six buttons, each bound to one language code; a click
 * saves that code in SharedPref, applies it through LocalizationManager and then calls
 * startMainActivity.
 */
package com.dratavo.code.settings

import android.widget.Button
import android.widget.TextView
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.utils.LocalizationManager
import com.dratavo.code.utils.SharedPref

class LanguageActivity : BaseActivity() {
    override fun onGetContentViewResource(): Int {
        return R.layout.language_activity
    }

    override fun onInit() {
        val txtTitle = findViewById<TextView>(R.id.txtTitle)
        txtTitle.text = resources.getString(R.string.language_settings)
        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        findViewById<Button>(R.id.btn_ko).setOnClickListener {
            setLanguage("ko")
        }

        findViewById<Button>(R.id.btn_en).setOnClickListener {
            setLanguage("en")
        }

        findViewById<Button>(R.id.btn_ru).setOnClickListener {
            setLanguage("ru")
        }

        findViewById<Button>(R.id.btn_zh_CN).setOnClickListener {
            // The Chinese variants carry a region suffix after a hyphen ("zh-CN", "zh-TW"), unlike
            // the bare two-letter codes of the other buttons.
            setLanguage("zh-CN")
        }

        findViewById<Button>(R.id.btn_zh_TW).setOnClickListener {
            setLanguage("zh-TW")
        }

        findViewById<Button>(R.id.btn_ja).setOnClickListener {
            setLanguage("ja")
        }
    }

    /**
     * The code is stored first and then read back from SharedPref for updateLocale, so the locale
     * applied is whatever SharedPref holds after the write.
     */
    private fun setLanguage(language: String) {
        SharedPref.selectedLanguage = language
        LocalizationManager.updateLocale(this, SharedPref.selectedLanguage)
        startMainActivity()
    }
}
