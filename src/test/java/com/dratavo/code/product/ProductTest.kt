/*
 * Drives ProductManagerActivity and ProductPagerActivity under Robolectric and checks what
 * ProductStore.load returns after a save. Helpers walk the whole window tree to find the nth shown
 * view with an id, because each product row repeats the same ids. managerWithPoreProducts adds
 * rows under the Pores section and answers each gallery request with a file URI. The tests play
 * the camera app by writing bytes to the URI the app passes in EXTRA_OUTPUT, and then deliver the
 * result. Save is triggered by moving focus to the Save button, and idle() follows each step so
 * the posted work runs.
 */
package com.dratavo.code.product

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dratavo.code.AppTest
import com.dratavo.code.R
import com.dratavo.code.models.AnalysisGroup
import com.dratavo.code.models.ProductType
import com.dratavo.code.product.manager.ProductManagerActivity
import com.dratavo.code.product.pager.ProductPagerActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The recommended products: edited and saved on the product manager, shown per type on the pager that
 * the result screen's type labels open.
 */
@Config(qualifiers = "h1200dp") // tall enough to show every row the tests add
class ProductTest : AppTest() {
    /**
     * The per-test Robolectric application; its cache directory holds the gallery picture and its
     * content resolver opens the camera output.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Advances the main looper clock by 100 ms, which runs posted tasks and any task delayed up to
     * that long.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Depth-first and root first, so views with the same id come in layout order; nth relies on
     * this to tell rows apart.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** The [n]th (from 1) shown view with this id. */
    private fun <V : View> Activity.nth(id: Int, n: Int = 1): V =
        @Suppress("UNCHECKED_CAST") (views(window.decorView).filter { it.id == id && it.isShown }[n - 1] as V)

    /** The manager with one Pores product added per entry of [images]; each gets that image from the gallery. */
    private fun managerWithPoreProducts(vararg images: File?): Activity {
        val manager = Robolectric.buildActivity(ProductManagerActivity::class.java).setup().get()
        idle()
        // The add button picked is the one at PORE's position in ProductType.values() plus one, so
        // the sections must be shown in that order.
        images.forEachIndexed { i, image ->
            manager.nth<Button>(R.id.btnAddProduct, ProductType.values().indexOf(ProductType.PORE) + 1).performClick()
            idle()
            // A null entry still adds a row but leaves it without an image, as
            // saveNeedsAnImageForEveryProduct needs.
            if (image == null) return@forEachIndexed
            // The (i+1)th search button belongs to the row just added, since rows appear in the
            // order they were added.
            manager.nth<Button>(R.id.btnSearchImage, i + 1).performClick()
            val gallery = shadowOf(manager).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_PICK, gallery.action)
            // Returns the file as the picked image, just as a gallery app's result would.
            shadowOf(manager).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
            idle()
        }
        return manager
    }

    /**
     * The bytes are arbitrary; only the path is compared after saving.
     */
    private fun galleryPicture() = File(app.cacheDir, "gallery.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }

    @Test
    fun productsGetPhotosAndUrlsAreSavedAndShownForTheirType() {
        // A camera app is installed
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.camera"; name = "Camera" } })
        val gallery = galleryPicture()
        // Two Pores rows: the first gets the gallery file and the second is left for the camera.
        val manager = managerWithPoreProducts(gallery, null)

        // The second product's photo from the camera, which writes it where the app asks
        manager.nth<Button>(R.id.btnCaptureImage, 2).performClick()
        // The camera intent can be started only because the resolve info registered above makes a
        // camera app appear installed.
        val camera = shadowOf(manager).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The app chooses where the photo goes; the test writes bytes 4, 5, 6 there as the camera
        // would, and returns null data.
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(output)!!.use { it.write(byteArrayOf(4, 5, 6)) }
        shadowOf(manager).receiveResult(camera, Activity.RESULT_OK, null)
        idle()

        // The URL is taken when its field loses the focus to Save, which saves
        val url = manager.nth<EditText>(R.id.txtUrl, 2)
        // Typing alone stores nothing; moving focus to Save takes the URL and saves in the same
        // step.
        url.requestFocus()
        url.setText("https://shop.example/pore-serum")
        manager.findViewById<Button>(R.id.btnSave).requestFocus()
        idle()
        assertTrue(manager.isFinishing)
        val saved = ProductStore.load()
        assertEquals(listOf(ProductType.PORE.id, ProductType.PORE.id), saved.map { it.productType })
        // The gallery path is stored as given, while the camera photo is read back from the path
        // the app saved for it.
        assertEquals(gallery.path, saved[0].imagePath)
        assertArrayEquals(byteArrayOf(4, 5, 6), File(saved[1].imagePath).readBytes())
        // Order matches the rows: the first has no URL and the second has the one typed.
        assertEquals(listOf("", "https://shop.example/pore-serum"), saved.map { it.url })

        // A type label of a CMA result opens the pager on that type's products
        val intent = Intent(app, ProductPagerActivity::class.java)
            .putExtra("EXTRA_ANALYSIS_GROUP", AnalysisGroup.CMA.id)
            .putExtra("EXTRA_SELECTED_PRODUCT_TYPE", ProductType.PORE.id)
        // The extras name the analysis group and the type the pager opens on, as a result screen's
        // type label would pass them.
        val pager = Robolectric.buildActivity(ProductPagerActivity::class.java, intent).setup().get()
        idle()
        val viewPager = pager.findViewById<ViewPager>(R.id.viewPager)
        // Each page's product list is matched through its grandparent's type label, because the
        // ViewPager keeps neighbouring pages as children too.
        val page = views(viewPager).filter { it.id == R.id.layoutProducts }
            .map { it as LinearLayout }.single { (it.parent.parent as View).findViewById<TextView>(R.id.txtProductType).text == "Pores" }
        assertEquals(listOf("", "https://shop.example/pore-serum"),
            (0 until page.childCount).map { page.getChildAt(it).findViewById<TextView>(R.id.txtUrl).text.toString() })
        // The pager shows one page fewer than there are product types.
        assertEquals(ProductType.values().size - 1, viewPager.adapter!!.count)
    }

    @Test
    fun aPhotoTakenWhileTheScreenIsRecreatedGoesToItsProduct() {
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.camera"; name = "Camera" } })
        // The controller is kept so that recreate() can swap in a new activity instance with the
        // camera still open.
        val screen = Robolectric.buildActivity(ProductManagerActivity::class.java).setup()
        idle()
        screen.get().nth<Button>(R.id.btnAddProduct, ProductType.values().indexOf(ProductType.PORE) + 1).performClick()
        idle()
        screen.get().nth<Button>(R.id.btnCaptureImage).performClick()
        val camera = shadowOf(screen.get()).nextStartedActivityForResult.intent
        // Written before recreation; the output URI has to outlive the old instance for these
        // bytes to reach the row.
        app.contentResolver.openOutputStream(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(byteArrayOf(7, 8)) }

        // The screen turns while the camera app is open
        screen.recreate()
        idle()
        // The result goes to the recreated instance, which must match it to the row that asked for
        // the photo.
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null)
        idle()
        screen.get().findViewById<Button>(R.id.btnSave).performClick()
        idle()
        assertArrayEquals(byteArrayOf(7, 8), File(ProductStore.load().single().imagePath).readBytes())
    }

    @Test
    fun saveNeedsAnImageForEveryProduct() {
        val manager = managerWithPoreProducts(galleryPicture(), null)
        // Focus on Save starts the save, which is refused because the second row has no image.
        manager.findViewById<Button>(R.id.btnSave).requestFocus()
        idle()
        assertFalse(manager.isFinishing)
        assertEquals(app.getString(R.string.product_image_required),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtMessage).text.toString())
        // A refused save writes nothing at all, not even the row that has an image.
        assertTrue(ProductStore.load().isEmpty())

        // Without the product that has no image, it saves
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnFirst).performClick()
        // Delete on the second row asks for confirmation, and the dialog's first button accepts
        // it.
        manager.nth<Button>(R.id.btnDeleteImage, 2).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnFirst).performClick()
        idle()
        // Save keeps the focus, so the next tap on it is a click
        manager.findViewById<Button>(R.id.btnSave).performClick()
        idle()
        assertTrue(manager.isFinishing)
        assertEquals(1, ProductStore.load().size)
    }
}
