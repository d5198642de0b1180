package com.dratavo.code.settings.professionaldevices

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One advertised device page. deviceType is the heading shared by the pages of one step.
 */
data class DeviceAdData(
    @StringRes val deviceType: Int,
    @DrawableRes val image: Int,
    @StringRes val title: Int,
    @StringRes val description: Int
)
