/*
 * Plays a lecture web page and logs the user in behind the scenes when the page lands on the
 * site's login form. webView2 loads the lecture URL from the intent. The first time it finishes on
 * a login URL, the stored credentials are posted through webView1, whose page-finished handler
 * reloads the lecture in webView2. When any other page finishes, or any page after that single
 * login attempt, script hides the page chrome and the lecture view replaces the progress bar.
 * Every resume reports the topic as complete to the backend.
 */
package talribex.bodhihealtheducation.medlearn.activity

import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.network.TalribexApiService
import talribex.bodhihealtheducation.medlearn.utils.Tools

import java.net.URLEncoder

import kotlinx.android.synthetic.main.videojs_webview.*

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoJsActivityWebView : AppCompatActivity() {


    private var userId = ""
    private var topicId = 0
    private var courseId = 0
    /**
     * Set on the first login POST so that a lecture that lands on the login page again is shown as
     * it is, instead of posting the credentials in a loop.
     */
    private var loginPosted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.videojs_webview)
        initToolbar("")
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        initToolbar("")
        val preferences = getSharedPreferences(Tools.PREF_NAME, Tools.PRIVATE_MODE)
        val username: String? = preferences.getString(Tools.userName, null)
        val password: String? = preferences.getString(Tools.password, null)
        // Throws if no mdl_id was saved, so a stored login id must exist before this activity
        // starts.
        userId = preferences.getString(Tools.mdl_id, null)!!

        // Form-encoded body for the login POST; for example, user a b with password x&y becomes
        // username=a+b&password=x%26y.
        val postData = "username=${URLEncoder.encode(username.toString(), "UTF-8")}" +
                "&password=${URLEncoder.encode(password.toString(), "UTF-8")}"
        val mLectureUrl = intent.getStringExtra("mLectureUrl")
        // Both ids default to 0 when the extras are missing, and they are only used by the
        // completion call in onResume.
        topicId = intent.getIntExtra("topicId", 0)
        courseId = intent.getIntExtra("courseId", 0)

        // Remote WebView inspection is turned on only in debuggable builds.
        if (0 != (applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        }
        // enable javascript //
        webView1.webChromeClient = WebChromeClient()
        webView1.settings.javaScriptEnabled = true
        webView2.webChromeClient = WebChromeClient()
        webView2.settings.javaScriptEnabled = true
        webView2.settings.domStorageEnabled = true
        webView2.loadUrl(mLectureUrl)
        System.out.print("-----url--$mLectureUrl")
        // webView1 is only used to log in; once that finishes the lecture is reloaded
        webView1.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Runs when the login POST's result page finishes; the reload in webView2 relies
                // on the session cookie, because WebView cookies live in one app-wide store.
                webView2.loadUrl(mLectureUrl)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                // Returning false lets the WebView follow every link and redirect itself.
                return false
            }
        }
        webView2.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                if (url.contains("login/index.php") && !loginPosted) {
                    loginPosted = true
                    webView1.postUrl(
                        Tools.baseUrl + "/login/index.php",
                        postData.toByteArray()
                    )
                } else {
                    // hide the page's headers, title, banner and footer
                    webView2.loadUrl("javascript:(function() { function hide(e) { if (e) e.style.display='none'; } hide(document.getElementsByTagName('header')[0]); hide(document.getElementsByTagName('header')[1]); hide(document.getElementsByTagName('h2')[0]); hide(document.getElementsByClassName('m-t-2 m-b-1')[0]); hide(document.getElementsByTagName('footer')[0]); })()")
                    // The lecture is revealed and the spinner removed only in this branch, so the
                    // progress bar stays up during the login round trip.
                    webView2.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                return false
            }
        }
    }

    /**
     * Installs the layout's toolbar as the action bar with the given title and an up arrow, then
     * lets Tools colour the system bar.
     */
    private fun initToolbar(name: String) {
        val toolbar =
            findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = name
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        Tools.setSystemBarColor(this)
    }

    /**
     * The up arrow closes the activity and any other item only toasts its title; both paths still
     * return the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handle arrow click here
        if (item.itemId == android.R.id.home) {
            finish()
        } else {
            Toast.makeText(applicationContext, item.title, Toast.LENGTH_SHORT).show()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs after onCreate and on every return to this screen, so the completion request is sent
     * each time, with 0 ids if the extras were missing.
     */
    override fun onResume() {
        super.onResume()
        Log.d("values...", topicId.toString() + "" + courseId + userId)
        markComplete(topicId.toString(), courseId.toString(), userId)
    }///////////Mark completion APi//////////////////

    /**
     * Queues the request asynchronously; Retrofit on Android delivers the callbacks on the main
     * thread, which lets onFailure show a Toast.
     */
    fun markComplete(
        topicId: String,
        courseId: String,
        userId: String
    ) {
        val markComplete: Call<ResponseBody> =
            TalribexApiService.markCompletionApi.markComplete(
                topicId,
                courseId,
                userId,
                "login"
            )
        markComplete.enqueue(object : Callback<ResponseBody?> {
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Toast.makeText(
                    this@VideoJsActivityWebView,
                    t.message,
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // Every HTTP response, error statuses included, ends up here and is only logged.
                Log.d("response...", response.toString())
            }
        })
    }
}
