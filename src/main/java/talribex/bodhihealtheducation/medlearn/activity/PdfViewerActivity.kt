/*
 * Downloads the PDF named in the intent into Tools.getRootDirPath as myFile.pdf and shows it in
 * pdfView once the download completes. onCreate picks one of three URL forms. An amazonaws.com
 * link is first turned into a signed link by getSignedUrlFromS3. A link on the same host as
 * Tools.baseUrl gets the stored token appended. Any other link is used unchanged.
 * getSignedUrlFromS3 parses the bucket and region from the host, stores them in AWSKeys through
 * setRegion, then waits up to three seconds for a worker thread to get the link from S3Utils. Each
 * resume reports the topic as complete.
 */
package talribex.bodhihealtheducation.medlearn.activity

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import talribex.bodhihealtheducation.medlearn.AWS.AWSKeys
import talribex.bodhihealtheducation.medlearn.AWS.S3Utils
import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.network.TalribexApiService
import talribex.bodhihealtheducation.medlearn.utils.Tools

import com.downloader.OnDownloadListener
import com.downloader.PRDownloader

import java.io.File

import kotlinx.android.synthetic.main.activity_pdf_viewer.*

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PdfViewerActivity : AppCompatActivity() {
    /**
     * The ids are filled in onCreate and only read by onResume for the completion call.
     */
    private var courseId: Int = 0
    private var topicId: Int = 0
    private var userId: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        // initToolbar gets name with `!!`, so the intent must carry "name" or onCreate throws.
        val name = intent.getStringExtra("name")
        val pdfUrl = intent.getStringExtra("pdfUrl")
        topicId = intent.getIntExtra("topicId",0)
        courseId = intent.getIntExtra("courseId",0)
        initToolbar(name!!)
        val sharedPref = this.getSharedPreferences(Tools.PREF_NAME, Tools.PRIVATE_MODE)
        val token = sharedPref.getString(Tools.token, null)
        userId = sharedPref.getString(Tools.mdl_id, null)!!
        Log.d("raw pdf...",pdfUrl)
        // Only this masked form of the tokenised URL is logged.
        Log.d("pdf...",pdfUrl + "&token=***&wstoken=***")
        // Must run before any PRDownloader.download call in this activity.
        PRDownloader.initialize(this)

        progressBar.visibility = View.VISIBLE

        // If the PDF url contains amazonaws, we first need to get a signed URL
        if (pdfUrl.contains("amazonaws.com")) {
            // Runs on the main thread and returns only after the worker ends or three seconds
            // pass, so the result can be an empty string.
            val signedUrl: String = getSignedUrlFromS3(pdfUrl)
            downloadPdfFromInternet(
                signedUrl,
                Tools.getRootDirPath(this),
                "myFile.pdf"
            )

        }
        else if (isAppHost(pdfUrl)) {
            // Appending with "&" expects an existing query string. For example, ".../a.pdf?x=1"
            // becomes ".../a.pdf?x=1&token=T&wstoken=T", with the same token in both parameters.
            downloadPdfFromInternet(
                pdfUrl+ "&token=" + token+ "&wstoken=" + token,
                Tools.getRootDirPath(this),
                "myFile.pdf"
            )
        }
        else{
            downloadPdfFromInternet(
                pdfUrl,
                Tools.getRootDirPath(this),
                "myFile.pdf"
            )
        }

    }

    /**
     * Hosts are compared case-insensitively. A URL without a parsable host yields null and so
     * false, which sends it to the plain download branch.
     */
    private fun isAppHost(url: String): Boolean {
        val baseHost = Uri.parse(Tools.baseUrl).host
        val urlHost = Uri.parse(url).host
        return baseHost != null && urlHost != null && baseHost.equals(urlHost, ignoreCase = true)
    }

    /**
     * On completion the file is rebuilt from the same dirPath and fileName and handed to the
     * viewer. On error only a toast is shown and the progress bar stays visible.
     */
    private fun downloadPdfFromInternet(url: String, dirPath: String, fileName: String) {
        PRDownloader.download(url, dirPath, fileName)
            .build()
            .start(object : OnDownloadListener{
                override fun onDownloadComplete() {
                    val downloadedFile = File(dirPath, fileName)
                    progressBar.visibility = View.GONE
                    showPdfFromFile(downloadedFile)
                }
                override fun onError(error: com.downloader.Error?) {
                    Toast.makeText(this@PdfViewerActivity,"Error in downloading file : $error", Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Opens the file unencrypted at page 0, scrolling vertically with swipe and double-tap
     * enabled. A page that fails to render shows a toast instead of aborting the load.
     */
    private fun showPdfFromFile(file: File) {
        pdfView.fromFile(file)
            .password(null)
            .defaultPage(0)
            .enableSwipe(true)
            .swipeHorizontal(false)
            .enableDoubletap(true)
            .onPageError { pages, _ ->
                Toast.makeText(this@PdfViewerActivity,"Error at page: $pages", Toast.LENGTH_LONG).show()
            }
            .load()
    }

    fun getSignedUrlFromS3(pdfUrl: String): String {
        Log.d("amazon",pdfUrl)
        var urlWithoutSpecialParams = ""
        var urlFromS3: String = ""
        // Cuts at the last "&". For example, "...k.pdf?X=1&forcedownload=1" becomes
        // "...k.pdf?X=1".
        if (pdfUrl.contains("&forcedownload=1")) {
            urlWithoutSpecialParams = pdfUrl.substring(0, pdfUrl.lastIndexOf("&"))
        } else {
            urlWithoutSpecialParams = pdfUrl
        }
        var bucketName: String = ""
        var filePath: String = ""
        var region: String = ""
        val urlParts: Array<String> =
            urlWithoutSpecialParams.split("https://".toRegex())
                .toTypedArray()
        val hostAndPath: String = urlParts[1]
        val parts: Array<String>
        if (hostAndPath.startsWith("s3.") || hostAndPath.startsWith("s3-")) {
            parts = hostAndPath.split("amazonaws.com/").toTypedArray()
            Log.d("parts...", parts[0] + " " + parts[1])
            // Drops the three-character "s3." or "s3-" prefix and the trailing dot before
            // "amazonaws.com".
            region = parts[0].substring(3, parts[0].length - 1)
            bucketName = parts[1].substring(0, parts[1].lastIndexOf("/"))
            Log.d("region...", region)
            Log.d("bucketName...", bucketName)
        } else {
            parts = hostAndPath.split("amazonaws.com/").toTypedArray()
            Log.d("parts...", parts[0] + " " + parts[1])
            val hostParts: Array<String> =
                parts[0].split("s3".toRegex()).toTypedArray()
            Log.d("hostParts...", hostParts[0] + " " + hostParts[1])
            bucketName = hostParts[0].substring(0, hostParts[0].length - 1)
            region = hostParts[1].substring(1, hostParts[1].length - 1)
            if (parts[1].contains("/")) {
                filePath = parts[1].substring(0, parts[1].lastIndexOf("/"))
                bucketName = "$bucketName/$filePath"
            }
            Log.d("bucket...", bucketName)
            Log.d("region...", region)
            Log.d("filePath...", filePath)
        }
        // AWSKeys is written before the worker starts, so both values are already set when
        // generates3ShareUrl runs.
        setRegion(region, bucketName)
        // Generate the signed URL off the main thread, waiting at most 3 seconds
        val thread = Thread {
            try {
                urlFromS3 = S3Utils.generates3ShareUrl(applicationContext, urlWithoutSpecialParams,region)
                Log.d("urlfromS3@@@", urlFromS3)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
        thread.start()
        try {
            // join returns after three seconds even if the worker is still running, and then the
            // empty initial value is returned.
            thread.join(3000)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return urlFromS3
    }

    /**
     * Writes into AWSKeys, so the last URL parsed decides the bucket and region that any later
     * reader sees.
     */
    fun setRegion(region: String, bucketName: String) {
        AWSKeys.BUCKET_NAME = bucketName
        // The raw region text is passed through Tools.getRegion before it is stored.
        AWSKeys.MY_REGION = Tools.getRegion(region)
    }

    private fun initToolbar(categoryName: String) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = categoryName
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        Tools.setSystemBarColor(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        } else {
            Toast.makeText(applicationContext, item.title, Toast.LENGTH_SHORT).show()
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Fires on the first display and on every return, so completion can be reported more than once
     * per topic.
     */
    override fun onResume() {
        super.onResume()
        Log.d("values...",""+topicId+courseId+userId)
        markComplete(topicId.toString(),courseId.toString(),userId)
    }

    /**
     * Enqueued asynchronously, with the fixed string "login" as the last argument. A failure
     * toasts the message and a response is only logged.
     */
    fun markComplete(topicId: String,courseId: String,userId:String){
        TalribexApiService.markCompletionApi.markComplete(topicId,courseId,userId, "login").enqueue(object :
            Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Toast.makeText(this@PdfViewerActivity,t.message,Toast.LENGTH_SHORT).show()
            }
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.d("response...",response.toString())
            }
        })
    }
}
