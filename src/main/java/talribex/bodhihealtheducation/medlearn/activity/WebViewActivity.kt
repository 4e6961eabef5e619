/*
 * Shows a lecture page in a WebView and reports the topic as completed to the server. The lecture
 * URL, topic id and course id come from the Intent and the user id from the stored preferences;
 * onCreate stores them in fields that onResume then passes to markComplete.
 */
package talribex.bodhihealtheducation.medlearn.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.network.TalribexApiService
import talribex.bodhihealtheducation.medlearn.utils.Tools
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WebViewActivity : AppCompatActivity() {
    /**
     * Set in onCreate, which runs before the first onResume, so these hold the Intent values by
     * the time markComplete uses them.
     */
    private var topicId = 0
    private var courseId = 0
    private var userId = ""

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        Tools.setSystemBarColor(this)
        // The user id must be stored; a missing one throws.
        userId = getSharedPreferences(Tools.PREF_NAME, Tools.PRIVATE_MODE).getString(Tools.mdl_id, null)!!
        topicId = intent.getIntExtra("topicId", 0)
        courseId = intent.getIntExtra("courseId", 0)
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
        }
        webView.loadUrl(intent.getStringExtra("mLectureUrl")!!)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onResume() {
        // Runs on every resume, so returning to this screen sends another completion request.
        super.onResume()
        markComplete(topicId.toString(), courseId.toString(), userId)
    }

    /**
     * The request is sent asynchronously; a failed call shows the exception message as a toast,
     * while any HTTP response, error codes included, is only logged.
     */
    fun markComplete(topicId: String, courseId: String, userId: String) {
        TalribexApiService.markCompletionApi.markComplete(topicId, courseId, userId, "login").enqueue(object :
            Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Toast.makeText(this@WebViewActivity, t.message, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.d("response...", response.toString())
            }
        })
    }
}
