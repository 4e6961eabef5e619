/*
 * Shows a lecture page in webView2 and, if that page ends on the site's login form, signs in once
 * by posting the stored username and password through a second WebView, webView1. When that post
 * finishes, webView1 reloads the lecture in webView2. The loginPosted flag is shared by both
 * clients and allows only one post. Any later finished page in webView2 makes it visible and hides
 * the progress bar. Each resume reports the topic as complete for the course and user id read in
 * onCreate.
 */
package talribex.bodhihealtheducation.medlearn.activity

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

class OtherActivityWebView : AppCompatActivity() {
    /**
     * Both ids come from intent extras and fall back to 0 when the extra is absent. onResume sends
     * them as strings.
     */
    private var topicId = 0
    private  var courseId = 0
    private  var userId =""
    /**
     * Never reset, so if the login page comes back after the post, the else branch just reveals
     * it.
     */
    private var loginPosted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.videojs_webview)
        initToolbar("")
        // The fullscreen flag is applied only from KITKAT upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        initToolbar("")
        val sharedPref = this.getSharedPreferences(Tools.PREF_NAME, Tools.PRIVATE_MODE)
        val username: String? = sharedPref.getString(Tools.userName, null)
        val password: String? = sharedPref.getString(Tools.password, null)
        // The `!!` throws if no id is stored, so this screen needs a signed-in user's preferences.
        userId = sharedPref.getString(Tools.mdl_id, null)!!
        val vimeoUrl = intent.getStringExtra("mLectureUrl")
        topicId = intent.getIntExtra("topicId",0)
        courseId = intent.getIntExtra("courseId",0)
        webView1.webChromeClient = WebChromeClient()
        webView1.settings.javaScriptEnabled = true
        webView2.webChromeClient = WebChromeClient()
        webView2.settings.javaScriptEnabled = true
        // Form-encode the credentials so characters like '&' or '+' survive the POST
        val postData = "username=${URLEncoder.encode(username.toString(), "UTF-8")}" +
                "&password=${URLEncoder.encode(password.toString(), "UTF-8")}"
        // First load, made before any login. If the session is valid, no post ever happens.
        webView2.loadUrl(vimeoUrl)

        webView1.webViewClient = object : WebViewClient() {
            // Returning false keeps each navigation and redirect inside this WebView instead of
            // handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            // webView1 loads nothing but the login post, so this fires once the post's response
            // page is done. The lecture is then retried, and since loginPosted is true it lands in
            // the else branch.
            override fun onPageFinished(view: WebView, url: String) {
                webView2.loadUrl(vimeoUrl)
            }
        }

        // When the lecture page redirects to the login form, log in once through webView1 first
        webView2.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // This is a substring match, so a login URL that carries query parameters also
                // counts.
                if (url.contains("login/index.php") && !loginPosted) {
                    loginPosted = true
                    webView1.postUrl("${Tools.baseUrl}/login/index.php", postData.toByteArray())
                } else {
                    webView2.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
        }
    }

    private fun initToolbar(categoryName: String) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The `!!` relies on setSupportActionBar just above having installed the toolbar.
        supportActionBar!!.title = categoryName
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        Tools.setSystemBarColor(this)
    }

    /**
     * Home closes the screen and any other item toasts its title. Both paths still fall through to
     * the superclass.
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
     * Runs after onCreate and again on every return to this screen, so completion is sent each
     * time it becomes visible.
     */
    override fun onResume() {
        super.onResume()
        Log.d("values...",""+topicId+courseId+userId)
        markComplete(topicId.toString(),courseId.toString(),userId)
    }

    /**
     * The call is enqueued asynchronously. A failure shows the throwable's message, and any
     * response, whatever its status, is only logged. The fourth argument is always the fixed
     * string "login".
     */
    fun markComplete(topicId: String,courseId: String,userId:String){
        TalribexApiService.markCompletionApi.markComplete(topicId,courseId,userId, "login").enqueue(object :
            Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Toast.makeText(this@OtherActivityWebView,t.message,Toast.LENGTH_SHORT).show()
            }
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.d("response...",response.toString())
            }
        })
    }


}
