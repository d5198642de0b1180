/*
 * Checks what each settings entry does under Robolectric for a logged-out user and a logged-in
 * user, with and without a selected device, plus the language, guideline and professional-devices
 * screens. Each check builds a fresh SettingsActivity, taps a view, runs the main looper, then
 * reads the next started intent from the shadow activity. opens() returns the settings instance
 * too, so a test can assert whether it finished. Choices persist through SharedPref, which each
 * newly built screen reads as it opens. restoreLocale undoes the default-locale change that the
 * language test makes.
 */
package com.dratavo.code.settings

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dratavo.code.AppTest
import com.dratavo.code.MainActivity
import com.dratavo.code.R
import com.dratavo.code.customer.UserLoginActivity
import com.dratavo.code.customer.UserProfileActivity
import com.dratavo.code.customui.QrScannerActivity
import com.dratavo.code.customui.pageindicator.CirclePageIndicator
import com.dratavo.code.device.setup.DeviceSetupActivity
import com.dratavo.code.settings.professionaldevices.ProfessionalDevicesActivity
import com.dratavo.code.utils.SharedPref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/**
 * No test shares a screen; every settings() call builds a new activity that reads the current
 * SharedPref values.
 */
class SettingsTest : AppTest() {
    /**
     * JUnit makes a new instance for each test, so this holds the default locale as it stood
     * before the current test.
     */
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Idling after the click lets dialogs and started activities appear before they are checked.
     */
    private fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Robolectric removes the intent it returns, so a second call gives the next one or null.
     */
    private fun Activity.started(): Intent? = shadowOf(this).nextStartedActivity

    /**
     * The settings screen is returned as well, because several entries are expected to finish it.
     */
    private fun opens(id: Int): Pair<Activity, Intent?> = settings().let { it.tap(id); it to it.started() }

    private fun dialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<Button>(id)

    @Test
    fun chosenLanguageIsStoredAndEveryNextScreenRunsUnderIt() {
        val (fromSettings, toLanguage) = opens(R.id.btnLanguage)
        // Settings finishes as it opens the language screen.
        assertTrue(fromSettings.isFinishing)
        // Built from the intent settings started, so the screen is reached the way a user would
        // reach it.
        val language = Robolectric.buildActivity(LanguageActivity::class.java, toLanguage).setup().get()
        language.tap(R.id.btn_zh_TW)

        // Stored as a language tag, which the screens turn back into a locale.
        assertEquals("zh-TW", SharedPref.selectedLanguage)
        assertTrue(language.isFinishing)
        val toMain = language.started()!!
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        // Both the main screen started by the language screen and a new settings screen run with
        // zh-TW.
        for (next in listOf(Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get(), settings())) {
            val locale = next.resources.configuration.locales[0]
            assertEquals("zh", locale.language)
            assertEquals("TW", locale.country)
        }
        // The JVM default locale changes too, which is why restoreLocale runs after each test.
        assertEquals("zh-TW", Locale.getDefault().toLanguageTag())
        // The label comes from the zh-TW resources, which shows they are actually loaded.
        assertEquals("語言設定", settings().findViewById<Button>(R.id.btnLanguage).text)
        // A stored choice is applied by each screen as it opens, as after a new start.
        SharedPref.selectedLanguage = "ko"
        val korean = settings()
        assertEquals(Locale.KOREAN, korean.resources.configuration.locales[0])
        assertEquals("언어 설정", korean.findViewById<Button>(R.id.btnLanguage).text)
    }

    @Test
    fun entriesForLoggedOutUser() {
        // Device setup: the login message; its OK closes settings.
        val gated = settings()
        gated.tap(R.id.btnDeviceSetup)
        assertEquals(gated.getString(R.string.login_to_activate),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtMessage).text)
        // Nothing starts until the dialog is answered, and settings stays open until then.
        assertNull(gated.started())
        assertFalse(gated.isFinishing)
        dialogButton(R.id.btnFirst).performClick()
        assertTrue(gated.isFinishing)

        assertEquals(UserLoginActivity::class.java.name, opens(R.id.btnUserProfile).second!!.component!!.className)
        assertEquals(ProfessionalDevicesActivity::class.java.name,
            opens(R.id.btnProfessionalDevices).second!!.component!!.className)
        // Upgrade opens a browser view of a contact page and closes settings.
        val (upgrading, browser) = opens(R.id.btnUpgrade)
        assertEquals(Intent.ACTION_VIEW, browser!!.action)
        assertEquals("https://vendor.example/contact-us", browser.dataString)
        assertTrue(upgrading.isFinishing)
    }

    @Test
    fun entriesForLoggedInUser() {
        // From here on the user counts as logged in, so the profile entry opens the profile screen
        // instead of login.
        SharedPref.loginCustomer(7L, true)
        assertEquals(UserProfileActivity::class.java.name, opens(R.id.btnUserProfile).second!!.component!!.className)

        // No device yet: the dialog offers the device input (QR scanner) or closes settings.
        val noDevice = settings()
        noDevice.tap(R.id.btnDeviceSetup)
        assertEquals(noDevice.getString(R.string.no_device_found),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtMessage).text)
        assertEquals(noDevice.getString(R.string.input_device), dialogButton(R.id.btnFirst).text)
        dialogButton(R.id.btnFirst).performClick()
        assertEquals(QrScannerActivity::class.java.name, noDevice.started()!!.component!!.className)
        assertTrue(noDevice.isFinishing)
        // The dialog's second button closes settings without starting anything.
        val cancelled = settings()
        cancelled.tap(R.id.btnDeviceSetup)
        dialogButton(R.id.btnSecond).performClick()
        assertTrue(cancelled.isFinishing)
        assertNull(cancelled.started())

        // Once any device id is selected, device setup opens directly with no dialog.
        SharedPref.selectedDeviceId = 3L
        assertEquals(DeviceSetupActivity::class.java.name, opens(R.id.btnDeviceSetup).second!!.component!!.className)
    }

    @Test
    fun ffaGuidelineEntryShowsOnlyWhileGuidelineIsOff() {
        // With the stored default, the entry is hidden.
        assertEquals(View.GONE, settings().findViewById<View>(R.id.btnShowFfaGuideline).visibility)
        SharedPref.showFfaGuideline = false
        val off = settings()
        assertEquals(View.VISIBLE, off.findViewById<View>(R.id.btnShowFfaGuideline).visibility)
        // Tapping it turns the guideline back on and closes settings, so the next settings screen
        // hides the entry again.
        off.tap(R.id.btnShowFfaGuideline)
        assertTrue(SharedPref.showFfaGuideline)
        assertTrue(off.isFinishing)
        assertEquals(View.GONE, settings().findViewById<View>(R.id.btnShowFfaGuideline).visibility)
    }

    @Test
    fun devicesPagerPagesStepByStepWithItsIndicator() {
        val devices = Robolectric.buildActivity(ProfessionalDevicesActivity::class.java).setup().get()
        val name = devices.findViewById<TextView>(R.id.txtDeviceName)
        val pager = devices.findViewById<ViewPager>(R.id.pagerDevice)
        val indicator = devices.findViewById<CirclePageIndicator>(R.id.circlePageIndicator)
        val next = devices.findViewById<Button>(R.id.btnNextDevice)
        // The indicator's current dot is read through its private field, since the test has no
        // other access to it.
        val currentDot = CirclePageIndicator::class.java.getDeclaredField("currentPage").apply { isAccessible = true }

        // The three steps come in this order, each pairing its heading with an ad title shown on
        // its pages.
        for ((heading, title) in listOf(R.string.dermopico to R.string.myskin_choice_cma,
                R.string.dermosmart to R.string.myskin_choice_cnd, R.string.wayskin to R.string.myskin_choice_wayskin)) {
            assertEquals(devices.getString(heading), name.text)
            // Each step has two pages and starts on the first, with the indicator dot following
            // the pager.
            assertEquals(2, pager.adapter!!.count)
            assertEquals(0, pager.currentItem)
            assertEquals(0, currentDot.get(indicator))
            pager.currentItem = 1
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, currentDot.get(indicator))
            // All pages the pager holds as children are checked, because it keeps neighbouring
            // pages attached as well.
            val shown = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<TextView>(R.id.txtAdTitle).text }
            assertTrue(shown.contains(devices.getString(title)))
            // Next moves to the following step; on the last step it is disabled.
            assertEquals(heading != R.string.wayskin, next.isEnabled)
            // Next is tapped only while it is enabled, which moves the loop on to the following
            // step.
            if (next.isEnabled) devices.tap(R.id.btnNextDevice)
        }

        devices.tap(R.id.btnLearnMore)
        assertEquals("https://vendor.example/full-facial-analysis-myskin-choice", devices.started()!!.dataString)
        devices.tap(R.id.btnUpgrade)
        val upgrade = devices.started()!!
        assertEquals(Intent.ACTION_VIEW, upgrade.action)
        assertEquals("https://vendor.example/contact-us", upgrade.dataString)
        // Unlike Upgrade in settings, this screen stays open after starting the browser.
        assertFalse(devices.isFinishing)
    }
}
