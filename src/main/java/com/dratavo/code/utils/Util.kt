package com.dratavo.code.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.core.content.FileProvider
import com.dratavo.code.models.Constants
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.Locale

object Util {
    private const val FILE_PROVIDER_AUTHORITY = "com.dratavo.home.myskin.dermconcept.fileprovider"

    // The Android API level, e.g. "29"
    val osCode: String
        get() = Build.VERSION.SDK_INT.toString()

    // e.g. "Samsung SM-G973F"; a model already naming its maker is not prefixed again
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val name = if (model.lowercase(Locale.ROOT).startsWith(manufacturer.lowercase(Locale.ROOT))) model else "$manufacturer $model"
        return name.replaceFirstChar { it.uppercase(Locale.ROOT) }
    }

    /**
     * Downloads url into the file at path, replacing it. Blocks, so not for the main thread.
     */
    fun saveUrl(path: String, url: String) {
        val file = File(path)
        file.parentFile?.mkdirs()
        URL(url).openStream().use { input ->
            FileOutputStream(file).use { output -> input.copyTo(output) }
        }
    }

    // The view as drawn at its current size, on white
    fun getBitmapFromView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return bitmap
    }

    // The whole content of a scroll view, the part scrolled out of sight included
    fun getBitmapFromViewScroll(view: View): Bitmap {
        val content = if (view is ViewGroup && view.childCount > 0) view.getChildAt(0) else view
        return getBitmapFromView(content)
    }

    /**
     * Writes the bitmap as a JPEG under the share folder and returns a content Uri that other apps
     * can be granted to read.
     */
    fun getImageUri(context: Context, bitmap: Bitmap): Uri {
        val dir = File(Constants.APP_SHARE_PATH)
        dir.mkdirs()
        val file = File.createTempFile("image_", ".jpg", dir)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file)
    }

    // The file path behind a gallery or file Uri, or null when there is none
    fun getRealPathFromURI(uri: Uri?, context: Context): String? {
        if (uri == null) {
            return null
        }
        if (uri.scheme == "file") {
            return uri.path
        }
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            if (index != -1 && cursor.moveToFirst()) {
                return cursor.getString(index)
            }
        }
        return null
    }

    /**
     * Makes a list inside a scroll view as tall as all its rows, so it shows them without
     * scrolling itself.
     */
    fun setListViewHeightBasedOnChildren(listView: ListView) {
        val adapter = listView.adapter ?: return
        val widthSpec = View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.UNSPECIFIED)
        var totalHeight = 0
        for (i in 0 until adapter.count) {
            val item = adapter.getView(i, null, listView)
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED)
            totalHeight += item.measuredHeight
        }
        val params = listView.layoutParams
        params.height = totalHeight + listView.dividerHeight * maxOf(adapter.count - 1, 0)
        listView.layoutParams = params
        listView.requestLayout()
    }
}
