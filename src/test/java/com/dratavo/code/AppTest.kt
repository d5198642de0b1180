package com.dratavo.code

import com.dratavo.code.database.AppDatabase
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIns

/**
 * Base of the app's Robolectric tests: the app starts from its manifest (DratavoApplication) for each
 * test, the stand-in servers and handset run during it, and the database singleton is let go after it,
 * since Robolectric closes every database between tests.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    init {
        StandIns.start()
    }

    @After
    fun releaseApp() {
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        StandIns.stop()
    }
}
