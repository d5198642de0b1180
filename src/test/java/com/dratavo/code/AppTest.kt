package com.dratavo.code

import com.dratavo.code.database.AppDatabase
import com.dratavo.code.models.Constants
import com.dratavo.code.utils.SharedPref
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import standin.StandIns

/**
 * Base of the app's Robolectric tests: the app starts from its manifest (DratavoApplication) for each
 * test, the stand-in servers and handset run during it, and the database singleton is let go after it,
 * since Robolectric closes every database between tests. The external storage stays at one place for
 * every test, emptied before each as on a new phone, since the app's folders (models.Constants) are
 * fixed once per process, as are the settings (utils.SharedPref), cleared after each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    init {
        storage.deleteRecursively()
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        // The app's folders, as the launcher screen makes them at each start
        listOf(Constants.APP_SHARE_PATH, Constants.IMAGE_CLIENT_PATH, Constants.IMAGE_QUICK_PATH, Constants.IMAGE_PRODUCT_PATH)
            .forEach { java.io.File(it).mkdirs() }
        StandIns.start()
        createProviders()
    }

    companion object {
        private val storage = java.nio.file.Files.createTempDirectory("app-external-storage").toFile()
    }

    /** Lets the main looper run until [condition] holds, as background answers arrive (20 s at most). */
    protected fun idleUntil(what: String = "the condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @After
    fun releaseApp() {
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        StandIns.stop()
        // The settings object outlives a test in the process: the next test's app starts with none, as a new install
        SharedPref.clear()
    }
}
