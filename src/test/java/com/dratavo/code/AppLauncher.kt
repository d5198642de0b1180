package com.dratavo.code

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.ffaanalysis.AnalysisViewModel
import com.dratavo.code.network.Phone
import com.dratavo.code.utils.SharedData
import com.dratavo.util.DratavoAuthAPI
import com.dratavo.util.DratavoBatchAPI
import com.dratavo.util.ResponseCallback
import com.otaliastudios.cameraview.CameraView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandIns
import java.io.File
import java.time.Duration
import java.util.concurrent.CompletableFuture

/**
 * The start command's host (not a test: its name matches no test pattern). It starts the app from its
 * launcher activity in Robolectric as Android would, answers permission requests (Allow, or Deny with
 * -Ddeny=true), follows every activity the app starts and finishes, and plays the user's actions from
 * the file named by -Dactions (one a line):
 *   tap ID|TEXT[#N] · type ID TEXT · back · wait SECONDS · pick FILE (answers an outside app's request) · show
 *   camera FILE (the phone camera on screen sees and takes the picture)
 *   handset-picture FILE · handset-press capture|mode · moisture VALUE (the handset stand-in)
 *   licensed (the try goes on behind the product-licence check, see [licensed]) · restart (the app starts anew)
 * Around the phone (network.Phone): the Wi-Fi networks "HomeWiFi" (router) and "CDP_HANDSET" (the handset)
 * are in range, mobile data is off, and joining a network is broadcast as the system does.
 * After each step it prints the screen and saves a screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    private val app = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val outsideRequests = ArrayList<Pair<Activity, Intent>>()
    private var step = 0
    private var toasts = 0
    private val answered = HashSet<Any>()

    @Test
    fun run() {
        StandIns.start()
        Phone.setUp()
        cameraApp()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        createProviders()
        bindServices()
        open(launcher)
        settle()
        show("start")
        val file = System.getProperty("actions")?.takeIf { it.isNotEmpty() }
        val actions = file?.let { File(it).readLines() } ?: emptyList()
        for (line in actions.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            if (stack.isEmpty()) break
            act(line)
            show(line)
        }
        StandIns.stop()
    }

    private fun act(line: String) {
        val word = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "")
        when (word) {
            // As a touch does: a view focusable in touch mode takes the focus first, without a click
            "tap" -> find(rest)?.let { if (it.isFocusableInTouchMode && !it.isFocused) it.requestFocus() else press(it) }
                ?: println("!! nothing to tap: $rest")
            "type" -> (find(rest.substringBefore(' ')) as? EditText)?.setText(rest.substringAfter(' ', ""))
                ?: println("!! no field: $rest")
            "back" -> shownDialogs().lastOrNull()?.onBackPressed() ?: top()?.onBackPressed()
            "wait" -> repeat((rest.toDoubleOrNull() ?: 1.0).times(10).toInt()) {
                Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); frame(); reportWifi(); follow()
            }
            "pick" -> pick(File(rest))
            "camera" -> roots().flatMap { views(it) }.filterIsInstance<CameraView>().firstOrNull()
                ?.let { standin.PhoneCamera.take(it, File(rest)) } ?: println("!! no camera on screen")
            "handset-picture" -> StandIns.handset.picture = File(rest)
            "handset-press" -> StandIns.handset.press(rest)
            "moisture" -> { StandIns.handset.moisture = rest.toInt(); StandIns.sensor.moisture = rest.toInt() }
            "licensed" -> licensed()
            "restart" -> restart()
            "show" -> {}
            else -> println("!! unknown action: $line")
        }
        settle()
    }

    /** Lets background work post its results, runs what is due, and follows the activities started or finished. */
    private fun settle() {
        repeat(15) {
            Thread.sleep(30)
            shadowOf(Looper.getMainLooper()).idle()
            reportWifi()
            follow()
        }
    }

    /** `licensed` begins the try behind the product-licence check (see [behindTheLicenceCheck]). */
    private fun licensed() {
        val screen = top() as? BaseActivity ?: return println("!! no screen")
        val requests = behindTheLicenceCheck(screen) ?: return println("!! no batch id")
        println(">> behind the licence check: batch id ${SharedData.analysisBatch.cloudId}; $requests")
    }

    /** The app's process ends and the launcher starts it again: what it stored stays, the stand-ins keep running. */
    private fun restart() {
        shownDialogs().forEach { it.dismiss() }
        stack.reversed().forEach { it.pause().stop().destroy() }
        stack.clear()
        println("== the app restarts")
        app.onCreate()
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** The display draws a frame as time passes, so view animations (the logo's fade-in) start and run on time. */
    private fun frame() {
        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        roots().forEach { if (it.width > 0) { drawingTime(it); it.draw(canvas) } }
    }

    /** A frame is drawn at the clock's time (the window's drawing time, which animations read, is kept by the system's frame loop). */
    private fun drawingTime(root: View) {
        val info = View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true }.get(root) ?: return
        info.javaClass.getDeclaredField("mDrawingTime").apply { isAccessible = true }.setLong(info, android.os.SystemClock.uptimeMillis())
    }

    private fun reportWifi() {
        if (Phone.report()) println(">> Wi-Fi joined: ${Phone.ssid()}")
    }

    /** A camera app is installed, as on a phone (its requests are answered by `pick FILE`). */
    private fun cameraApp() {
        val camera = android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.android.camera"; name = "com.android.camera.Camera" }
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera)
    }

    /** A touch on a row of a list goes through its list; on anything else it is a click. */
    private fun press(v: View) {
        // A touch on a disabled view does nothing
        if (!v.isEnabled) return println("!! not enabled: ${(v as? TextView)?.text ?: v}")
        var row = v
        while (row.parent is View && row.parent !is AdapterView<*>) row = row.parent as View
        val list = row.parent as? AdapterView<*>
        if (list == null || v.isClickable) v.performClick()
        else list.getPositionForView(row).let { list.performItemClick(row, it, list.getItemIdAtPosition(it)) }
    }

    /** Binding one of the app's services gets that service's own binder, as on a device. */
    private fun bindServices() {
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES)
        for (service in info.services.orEmpty()) {
            val cls = Class.forName(service.name).asSubclass(android.app.Service::class.java)
            val intent = Intent(app, cls)
            val binder = Robolectric.buildService(cls, intent).create().get().onBind(intent)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, binder)
        }
    }

    private fun top(): Activity? = stack.lastOrNull()?.get()

    private fun open(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        top()?.let { stack.last().pause().stop() }
        stack.add(Robolectric.buildActivity(cls, intent).setup())
        answerPermissions()
    }

    private fun follow() {
        answerPermissions()
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: break
            val component = next.component ?: next.resolveActivity(app.packageManager)
            if (component != null && component.packageName == app.packageName && next.component != null) {
                println(">> starts ${component.shortClassName}")
                open(next)
            } else if (next.action != "android.content.pm.action.REQUEST_PERMISSIONS") {
                println(">> asks an outside app: ${next.action} ${next.data ?: ""} ${next.type ?: ""}")
                top()?.let { outsideRequests.add(it to next) }
            }
        }
        val finished = stack.filter { it.get().isFinishing }
        for (c in finished) {
            val child = c.get()
            val wasOnTop = c === stack.last()
            stack.remove(c)
            c.pause().stop().destroy()
            println("<< finished ${child.javaClass.simpleName}")
            val parent = stack.lastOrNull() ?: continue
            val result = shadowOf(child)
            runCatching { shadowOf(parent.get()).receiveResult(child.intent, result.resultCode, result.resultIntent) }
            if (wasOnTop && c === finished.last()) parent.restart().resume()
        }
        if (stack.isEmpty() && finished.isNotEmpty()) println("== the app closed")
    }

    private fun answerPermissions() {
        val activity = top() ?: return
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (!answered.add(request)) return
        val deny = System.getProperty("deny") == "true"
        if (!deny) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val answer = if (deny) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED
        println(">> permissions ${if (deny) "denied" else "allowed"}: ${request.requestedPermissions.joinToString()}")
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { answer })
    }

    /** Answers the latest outside app's request (camera or gallery) with the given picture. */
    private fun pick(file: File) {
        val (activity, intent) = outsideRequests.removeLastOrNull() ?: return println("!! no outside request")
        val output = intent.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)
        if (output != null) app.contentResolver.openOutputStream(output)!!.use { it.write(file.readBytes()) }
        val data = Intent().setData(android.net.Uri.fromFile(file))
        runCatching { shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, data) }
    }

    private fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }.distinct()

    private fun roots(): List<View> = shownDialogs().reversed().map { it.window!!.decorView } +
        listOfNotNull(top()?.window?.decorView)

    /** `KEY#N` finds the Nth shown view with that id or text (e.g. the second row's button). */
    private fun find(key: String): View? {
        val nth = key.substringAfterLast('#', "").toIntOrNull()
        val name = if (nth != null) key.substringBeforeLast('#') else key
        val id = app.resources.getIdentifier(name, "id", R::class.java.name.substringBeforeLast('.'))
        return roots().flatMap { root ->
            views(root).filter { it.isShown && it.id == id && id != 0 } +
                views(root).filter { it is TextView && it.isShown && it.text.toString().equals(name, true) }
        }.drop((nth ?: 1) - 1).firstOrNull()
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun show(label: String) {
        step++
        val activity = top() ?: return println("[$step] $label: no screen")
        println("[$step] $label: ${activity.javaClass.name}")
        shownDialogs().forEach { println("   dialog ${it.javaClass.simpleName}") }
        org.robolectric.shadows.ShadowToast.shownToastCount().takeIf { it > toasts }?.let {
            toasts = it
            println("   toast \"${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}\"")
        }
        for (root in roots()) for (v in views(root)) {
            if (!v.isShown) continue
            val name = if (v.id > 0) runCatching { app.resources.getResourceEntryName(v.id) }.getOrNull() else null
            if (v is TextView && v.error != null) println("   ${name ?: "-"} error: \"${v.error}\"")
            if (v is TextView && v.text.isNotEmpty()) println("   ${name ?: "-"}: \"${v.text}\"")
            else if (name != null && (v.isClickable || v is android.widget.ImageView)) println("   ${name}: [${v.javaClass.simpleName}]")
        }
        screenshot(activity, "%02d-%s".format(step, activity.javaClass.simpleName))
    }

    private fun screenshot(activity: Activity, name: String) {
        val decor = activity.window.decorView
        if (decor.width == 0) return
        frame()
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        for (dialog in shownDialogs()) {
            val d = dialog.window!!.decorView
            if (d.width == 0) continue
            canvas.drawColor(Color.argb(96, 0, 0, 0))
            canvas.save()
            canvas.translate((decor.width - d.width) / 2f, (decor.height - d.height) / 2f)
            d.draw(canvas)
            canvas.restore()
        }
        val dir = File(System.getProperty("screens.dir", "target/screens")).apply { mkdirs() }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/** Android creates the manifest's content providers (the libraries' too) as the app's process starts; Robolectric only when one is asked for. */
fun createProviders() {
    val app = RuntimeEnvironment.getApplication()
    val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
    for (provider in info.providers.orEmpty()) {
        Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider::class.java)).create(provider)
    }
}

/**
 * The product-licence check's stand-in always refuses. What follows a granted check, for the start
 * command's `licensed` and the tests: the batch gets its batch id from the SDK's own request, and the
 * analysis requests that the [screen] makes after it run. Returns their names; null without a batch id.
 */
fun behindTheLicenceCheck(screen: BaseActivity): List<String>? {
    // The SDK's token first, as its token retake after a granted check takes it
    awaitAnswer { DratavoAuthAPI.getInstance().requestAuth(it) }
    val doRequestBatchID = DratavoBatchAPI::class.java.getDeclaredMethod("doRequestBatchID", ResponseCallback::class.java)
        .apply { isAccessible = true }
    SharedData.analysisBatch.cloudId = awaitAnswer { doRequestBatchID.invoke(DratavoBatchAPI.getInstance(), it) } as? Int ?: return null
    AnalysisViewModel().updateAnalysisBatch(SharedData.analysisBatch)
    val token = CompletableFuture.supplyAsync { screen.requestToken() }.get()
    screen.javaClass.declaredFields.find { it.name == "token" }?.apply { isAccessible = true }?.set(screen, token)
    val requests = screen.javaClass.declaredMethods.filter { it.parameterCount == 0 && it.name in listOf("requestFfaAnalysis", "requestCndpAnalysisOfAllCndpSteps") }
    requests.forEach { it.isAccessible = true; it.invoke(screen) }
    return requests.map { it.name }
}

/** Makes an SDK call with a callback and waits for its answer: the result on success, else null. */
private fun awaitAnswer(call: (ResponseCallback<Any>) -> Unit): Any? = CompletableFuture<Any?>().also { answer ->
    call(object : ResponseCallback<Any> {
        override fun onDidStart() {}
        override fun onSuccess(result: Any?) { answer.complete(result) }
        override fun onFailure(result: Any?) { answer.complete(null) }
        override fun onError(result: Any?) { answer.complete(null) }
    })
}.get()
