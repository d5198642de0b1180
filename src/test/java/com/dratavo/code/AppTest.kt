package com.dratavo.code

import com.dratavo.code.database.AppDatabase
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment
import standin.StandIns

/**
 * Base of the app's Robolectric tests: the app starts from its manifest (DratavoApplication) for each
 * test, the stand-in servers and handset run during it, and the database singleton is let go after it,
 * since Robolectric closes every database between tests. The external storage stays at one place for
 * every test, as on a phone, since the app's folders (models.Constants) are fixed once per process.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    init {
        ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"), "app-external-storage"))
        StandIns.start()
    }

    @After
    fun releaseApp() {
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        StandIns.stop()
    }
}
