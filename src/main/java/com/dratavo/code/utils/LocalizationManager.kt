package com.dratavo.code.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocalizationManager {
    /**
     * Applies a language tag such as "en" or "zh-TW" to the default locale and to the context's
     * resources, so strings loaded afterwards are in that language.
     */
    fun updateLocale(context: Context, language: String) {
        val locale = Locale.forLanguageTag(language)
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
