// The start: Robolectric plays the host. AppStart starts the course-site stand-in (stubs/site) on
// 127.0.0.1, points Tools.baseUrl at it, gives the device a connected Wi-Fi network, launches
// SplashActivity, starts each activity that the app asks for, as Android would, and writes a PNG
// of each screen it reaches to target/screens/. The tests share AppHost.
package talribex.bodhihealtheducation.medlearn

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import coursesite.CourseSite
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import talribex.bodhihealtheducation.medlearn.activity.SplashActivity
import talribex.bodhihealtheducation.medlearn.utils.Tools

object AppHost {
    val site: CourseSite by lazy {
        // The VM name Android reports: Retrofit and OkHttp then take their Android platform, which
        // delivers callbacks on the main thread.
        System.setProperty("java.vm.name", "Dalvik")
        CourseSite().start().also { Tools.baseUrl = it.url }
    }

    fun connect(connected: Boolean = true) {
        site
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, if (connected) wifi else null)
    }

    fun waitFor(timeoutMillis: Long = 10000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    fun startedIntent(timeoutMillis: Long = 10000): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        waitFor(timeoutMillis) { app.nextStartedActivity?.also { intent = it } != null }
        return intent
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    fun screenshot(activity: Activity): File {
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/${activity.javaClass.simpleName}.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        AppHost.connect()
        var activity: Activity? = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (activity != null) {
            AppHost.waitFor(1000) { false }
            println("${activity.javaClass.name} -> ${AppHost.screenshot(activity).absolutePath}")
            activity = AppHost.startedIntent()?.takeIf { it.component != null }?.let { AppHost.start(it) }
        }
        AppHost.site.shutdown()
    }
}
