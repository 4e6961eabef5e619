/*
 * Streams a lecture video into an ExoPlayer view, first turning the intent's URL into one the
 * player can fetch. Amazon S3 links are split into bucket and region, which are stored in the
 * shared AWSKeys. Each S3 link is then swapped for a signed URL built on a worker thread. Links on
 * the app's base host get the saved token appended as both token and wstoken, and any other link
 * plays as given. Every resume reports the topic as complete to the backend.
 */
package talribex.bodhihealtheducation.medlearn.activity

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import talribex.bodhihealtheducation.medlearn.AWS.AWSKeys
import talribex.bodhihealtheducation.medlearn.AWS.S3Utils
import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.network.TalribexApiService
import talribex.bodhihealtheducation.medlearn.utils.Tools
import talribex.bodhihealtheducation.medlearn.utils.player.AndroidPlayer

import com.google.android.exoplayer2.ui.PlayerView

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoStreamActivity : AppCompatActivity() {

    private var userId = ""
    private var topicId = 0
    private var courseId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stream_video_activity)
        initToolbar("")
        // FLAG_SECURE blocks screenshots and non-secure displays of the video.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val preferences = getSharedPreferences(Tools.PREF_NAME, Tools.PRIVATE_MODE)
        val token: String? = preferences.getString(Tools.token, null)
        // Throws if no mdl_id was saved; the ids from the intent default to 0.
        userId = preferences.getString(Tools.mdl_id, null)!!
        val streamUrl = intent.getStringExtra("streamUrl")
        topicId = intent.getIntExtra("topicId", 0)
        courseId = intent.getIntExtra("courseId", 0)

        var uri: Uri

        // The checks run in this order, so an amazonaws.com link is signed even if it also matches
        // the base host; a missing streamUrl throws here.
        if (streamUrl!!.contains("amazonaws.com")) {
            uri = Uri.parse(getSignedUrlFromS3(streamUrl))
            playVideo(uri)
        } else if (isBaseUrlHost(streamUrl)) {
            uri = Uri.parse("$streamUrl&token=$token&wstoken=$token")
            playVideo(uri)
        } else {
            uri = Uri.parse(streamUrl)
            playVideo(uri)
        }
    }

    /**
     * Compares only the hosts, ignoring case, so scheme, port and path don't matter; if either URL
     * has no host, the result is false.
     */
    private fun isBaseUrlHost(url: String): Boolean {
        val host = Uri.parse(url).host ?: return false
        val baseHost = Uri.parse(Tools.baseUrl).host ?: return false
        return host.equals(baseHost, ignoreCase = true)
    }

    /**
     * Builds a new AndroidPlayer around the layout's videoView on every call.
     */
    private fun playVideo(uri: Uri) {
        val playerView = findViewById<PlayerView>(R.id.videoView)
        AndroidPlayer(this, playerView).play(uri)

    }

    /**
     * Blocks the calling thread for at most 3000 ms while S3Utils signs the URL; if signing throws
     * or is still running when the wait ends, the empty string is returned.
     */
    fun getSignedUrlFromS3(mVideoUrl: String): String {
        Log.d("amazon", mVideoUrl)
        var mVideoUrl = mVideoUrl
        var signedUrl = ""
        var bucketName = ""
        var region = ""
        var filePath = ""
        // Cuts from the last & onward; for example, .../a.mp4?x=1&forcedownload=1 becomes
        // .../a.mp4?x=1.
        if (mVideoUrl.contains("&forcedownload=1")) {
            mVideoUrl = mVideoUrl.substring(0, mVideoUrl.lastIndexOf("&"))
        }
        val urlParts = mVideoUrl.split("https://")
        // Hosts starting with s3. or s3- are the path form, and every other host is the
        // bucket-in-host form.
        if (!urlParts[1].startsWith("s3.") && !urlParts[1].startsWith("s3-")) {
            // host form: <bucket>.s3<sep><region>.amazonaws.com/<path>
            val parts = urlParts[1].split("amazonaws.com/")
            Log.d("parts...", parts[0] + " " + parts[1])
            val hostParts = parts[0].split("s3")
            Log.d("hostParts...", hostParts[0] + " " + hostParts[1])
            bucketName = hostParts[0].substring(0, hostParts[0].length - 1)
            region = hostParts[1].substring(1, hostParts[1].length - 1)
            // Any folder in the key is folded into bucketName, so videos/a.mp4 gives
            // mybucket/videos; a key with no slash leaves filePath empty.
            if (parts[1].contains("/")) {
                filePath = parts[1].substring(0, parts[1].lastIndexOf("/"))
                bucketName = bucketName + "/" + filePath
            }
            Log.d("bucket...", bucketName)
            Log.d("region...", region)
            Log.d("filePath...", filePath)
        } else {
            // path form: s3<sep><region>.amazonaws.com/<bucket>/<file>
            val parts = urlParts[1].split("amazonaws.com/")
            Log.d("parts...", parts[0] + " " + parts[1])
            region = parts[0].substring(3, parts[0].length - 1)
            bucketName = parts[1].substring(0, parts[1].lastIndexOf("/"))
            Log.d("region...", region)
            Log.d("bucketName...", bucketName)
        }
        // Writes the parsed values into AWSKeys before the signing thread starts; the signer
        // itself receives the full URL and the raw region string.
        setRegion(region, bucketName)
        val thread = Thread {
            try {
                signedUrl = S3Utils.generates3ShareUrl(
                    applicationContext,
                    mVideoUrl,
                    region
                )
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
        thread.start()
        try {
            thread.join(3000)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        return signedUrl
    }


    /**
     * Overwrites the shared AWSKeys fields with the bucket, which may carry a folder suffix, and
     * the region mapped through Tools.getRegion.
     */
    fun setRegion(region: String, bucketName: String) {
        AWSKeys.BUCKET_NAME = bucketName
        AWSKeys.MY_REGION = Tools.getRegion(region)
    }

    /**
     * Sets the toolbar as the action bar with the given title and an up arrow, then colours the
     * system bar.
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
     * Up closes the screen and other items toast their title; super is always called afterwards.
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
     * Fires after onCreate and on every later resume, so completion is reported each time the
     * video screen returns.
     */
    override fun onResume() {
        super.onResume()
        Log.d("values...", topicId.toString() + "" + courseId + userId)
        markComplete(topicId.toString(), courseId.toString(), userId)
    }

    /**
     * Sends the completion request asynchronously; its callbacks arrive on the main thread, where
     * the failure Toast is shown.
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
                    this@VideoStreamActivity,
                    t.message,
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // Any HTTP status reaches this point, and the response is logged without being
                // checked.
                Log.d("response...", response.toString())
            }
        })
    }
}
