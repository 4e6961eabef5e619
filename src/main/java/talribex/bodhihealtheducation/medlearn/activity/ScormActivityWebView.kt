/*
 * Plays a lecture page full screen in a WebView and signs the user in automatically when the site
 * redirects to its login page. webView2 loads the lecture URL; on the first login-page finish, the
 * stored credentials are posted through webView1, and when that post completes webView2 loads the
 * lecture again with the shared session cookie. Every other finished page has injected JavaScript
 * that hides the site's page chrome, and then the view is shown. Each resume sends a completion
 * call for the topic and course.
 */
package talribex.bodhihealtheducation.medlearn.activity

import android.annotation.SuppressLint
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
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.network.TalribexApiService
import talribex.bodhihealtheducation.medlearn.utils.Tools
import java.net.URLEncoder
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScormActivityWebView : AppCompatActivity() {

    /**
     * topicId and courseId default to 0 when the intent leaves them out, and 0 is then reported to
     * markComplete.
     */
    private var topicId: Int = 0
    private var courseId: Int = 0
    private var userId = ""
    /**
     * Guards the credential post so it happens once per activity instance; a later login page is
     * displayed instead of posted again.
     */
    private var loginPosted = false

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.videojs_webview)
        initToolbar("")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sets the window to full screen, which hides the status bar while the lecture plays.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        initToolbar("")
        val sharedPref = getSharedPreferences(Tools.PREF_NAME, Tools.PRIVATE_MODE)
        val username = sharedPref.getString(Tools.userName, null)
        val password = sharedPref.getString(Tools.password, null)
        // Requires a stored mdl_id; without it the !! throws before any WebView is configured.
        userId = sharedPref.getString(Tools.mdl_id, null)!!
        // mLectureUrl is loaded unchanged and must be present, or the !! below throws.
        val mLectureUrl = intent.getStringExtra("mLectureUrl")
        topicId = intent.getIntExtra("topicId",0)
        courseId = intent.getIntExtra("courseId",0)
        val appInfo: ApplicationInfo? = applicationInfo
        // enable remote WebView debugging only for debuggable builds
        if (0 != (appInfo?.flags ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        }
        // A WebChromeClient is set on each view so that browser features such as JavaScript
        // dialogs are handled inside the WebView.
        findViewById<WebView>(R.id.webView1).webChromeClient = WebChromeClient()
        val webSettings = findViewById<WebView>(R.id.webView1).settings
        webSettings.javaScriptEnabled = true


        findViewById<WebView>(R.id.webView2).webChromeClient = WebChromeClient()
        val webSettings2 = findViewById<WebView>(R.id.webView2).settings
        webSettings2.javaScriptEnabled = true
        // DOM storage is turned on only for the view that plays the lecture, because that page's
        // scripts may keep data in localStorage.
        webSettings2.domStorageEnabled = true

        // The login body is URL-encoded; for example, a password containing '&' is sent as %26, so
        // it cannot split the form fields.
        val postData = "username=${URLEncoder.encode(username.toString(), "UTF-8")}&password=${URLEncoder.encode(password.toString(), "UTF-8")}"
        findViewById<WebView>(R.id.webView2).loadUrl(mLectureUrl!!)
        findViewById<WebView>(R.id.webView1).webViewClient = object : WebViewClient() {
            // This fires once the credential post in webView1 has finished, and then retries the
            // lecture with the new session cookie.
            override fun onPageFinished(view: WebView, url: String) {
                findViewById<WebView>(R.id.webView2).loadUrl(mLectureUrl)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
        }
        findViewById<WebView>(R.id.webView2).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // The check matches any URL that contains the login path, including ones with
                // query strings such as a redirect target.
                if (url.contains("login/index.php") && !loginPosted) {
                    // log in once through the hidden WebView by posting the stored credentials
                    loginPosted = true
                    findViewById<WebView>(R.id.webView1).postUrl(
                        Tools.baseUrl+"/login/index.php",
                        postData.toByteArray()
                    )
                } else {
                    // hide the site's headers, menus, tabs and footer
                    val js =
                        "javascript:(function() { function hide(e) { if (e) e.style.display='none'; } hide(document.getElementsByTagName('header')[0]); hide(document.getElementsByTagName('header')[1]); hide(document.getElementsByClassName('action-menu moodle-actionmenu')[1]); hide(document.getElementsByClassName('nav nav-tabs m-b-1')[0]); hide(document.getElementsByClassName('m-t-2 m-b-1')[0]); hide(document.getElementsByTagName('footer')[0]); })()"
                    // The script runs before the view is revealed, so most of the hidden elements
                    // are already gone when the page appears.
                    findViewById<WebView>(R.id.webView2).loadUrl(js)
                    findViewById<WebView>(R.id.webView2).visibility = View.VISIBLE
                    // The spinner is removed only here, so the lecture stays hidden until a
                    // non-login page has finished loading.
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
        }


    }

    /**
     * Sets the toolbar as the action bar with a title and an up arrow; the !! assumes the layout
     * has a toolbar.
     */
    private fun initToolbar(toolName : String) {
        // add actionbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = toolName
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        Tools.setSystemBarColor(this)
    }

    /**
     * The up arrow closes the screen, and any other item only shows its title; super is called in
     * both cases.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        } else {
            Toast.makeText(applicationContext, item.title, Toast.LENGTH_SHORT).show()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs on the first start and on every return to this screen, so the completion call can be
     * sent many times.
     */
    override fun onResume() {
        super.onResume()
        Log.d("values...",topicId.toString()+courseId.toString()+userId)
        markComplete(topicId.toString(),courseId.toString(),userId)
    }

    /**
     * Sends the completion call asynchronously; only a network or parsing failure shows a Toast.
     */
    fun markComplete(topicId: String, courseId: String, userId: String){

        val call = TalribexApiService.markCompletionApi.markComplete(topicId,courseId,userId,"login")
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Toast.makeText(this@ScormActivityWebView,t.message, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // Successful and error HTTP responses alike are only logged, and nothing on the
                // screen changes.
                Log.d("response...",response.toString())

            }

        })
    }
}
