/*
 * Shows the modules of one curriculum section as numbered rows, and turns a tap on a row into
 * either an info dialog or the screen that matches the module's content type. Each row's label and
 * icon come from the integer contenttype, and Glide loads its completion badge. On a tap, the
 * available flag is checked first: any value other than 0, including null, shows the availableinfo
 * HTML in a dialog instead of opening content. Otherwise contenttype, and for videos the text of
 * fileurlLog, picks the target activity. Every launched screen gets the topic id and this
 * adapter's courseId as extras; certificates launch nothing and only show a toast.
 */
package talribex.bodhihealtheducation.medlearn.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat.startActivity
import androidx.recyclerview.widget.RecyclerView

import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.activity.OtherActivityWebView
import talribex.bodhihealtheducation.medlearn.activity.PdfViewerActivity
import talribex.bodhihealtheducation.medlearn.activity.QuizWebViewActivity
import talribex.bodhihealtheducation.medlearn.activity.ScormActivityWebView
import talribex.bodhihealtheducation.medlearn.activity.VideoJsActivityWebView
import talribex.bodhihealtheducation.medlearn.activity.VideoStreamActivity
import talribex.bodhihealtheducation.medlearn.activity.WebViewActivity
import talribex.bodhihealtheducation.medlearn.network.models.Curriculum
import talribex.bodhihealtheducation.medlearn.utils.Tools

import com.bumptech.glide.Glide

import java.io.Serializable

/**
 * mContext must be an Activity because it both builds dialogs and starts activities; courseId is
 * never read here except to be forwarded as the courseId extra.
 */
class CurriculumChildAdapter(private val mContext: Activity, private val courseId: Int, private val curriculumChildList: List<Curriculum.CurriculumItem.Module?>?) : RecyclerView.Adapter<CurriculumChildAdapter.MyViewHolder>() {

    /**
     * Looks up the six row views once per inflated item_curriculum_child view so that binding a
     * recycled row does not repeat findViewById.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var count: TextView
        var title: TextView
        var contentTypeText: TextView
        var contentTypeImage: ImageView
        var completionImage: ImageView
        var parentLL: LinearLayout

        init {
            count = view.findViewById(R.id.count)
            title = view.findViewById(R.id.title)
            contentTypeText = view.findViewById(R.id.content_type_name)
            contentTypeImage = view.findViewById(R.id.content_type_image)
            completionImage = view.findViewById(R.id.course_completion)
            parentLL = view.findViewById(R.id.parent_ll)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_curriculum_child, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val topics = curriculumChildList?.get(position)
        // The counter is 1-based: position 0 shows "1" and position 4 shows "5".
        holder.count.text = (position + 1).toString()
        holder.title.text = topics!!.name
        //1 for quiz
        //2 for vimeo video load shall be done from urlLog
        //6 for videojs
        if (topics.contenttype == 1) {
            holder.contentTypeText.text = "Quiz"
            holder.contentTypeImage.setImageResource(R.drawable.ic_quiz)
        } else if (topics.contenttype == 2) {
            holder.contentTypeText.text = "Video"
            holder.contentTypeImage.setImageResource(R.drawable.ic_video)
        } else if (topics.contenttype == 6) {
            // Types 2 and 6 share the Video label and icon, so on screen they look the same and
            // differ only in the activity opened on tap.
            holder.contentTypeText.text = "Video"
            holder.contentTypeImage.setImageResource(R.drawable.ic_video)
        } else if (topics.contenttype == 3) {
            holder.contentTypeText.text = "Pdf"
            holder.contentTypeImage.setImageResource(R.drawable.ic_note)
        } else if (topics.contenttype == 4) {
            holder.contentTypeText.text = "Lesson"
            holder.contentTypeImage.setImageResource(R.drawable.ic_lesson)
        } else if (topics.contenttype == 5) {
            holder.contentTypeText.text = "Certificate"
            holder.contentTypeImage.setImageResource(R.drawable.ic_certificate)
        } else {
            // Any other type, including a null contenttype, clears both label and icon so that a
            // recycled row does not keep the previous module's values.
            holder.contentTypeText.text = ""
            holder.contentTypeImage.setImageDrawable(null)
        }
        // The same image_not_available drawable is shown while loading, when loading fails, and
        // when completionimage is null.
        Glide.with(mContext)
                .load(topics.completionimage)
                .centerCrop()
                .placeholder(R.drawable.image_not_available)
                .error(R.drawable.image_not_available)
                .fallback(R.drawable.image_not_available)
                .into(holder.completionImage)
        // The listener is set again on every bind and captures this position's topics, so a
        // recycled row opens the module it now shows.
        holder.parentLL.setOnClickListener {
            // Only an available value of exactly 0 opens content; for example, 1 or null shows the
            // info dialog instead.
            if (topics.available == null || topics.available != 0) {
                showInfoDialog(topics.availableinfo!!)
            } else {
                if (topics.contenttype == 1) {
                    // Quiz
                    val intent = Intent(mContext, QuizWebViewActivity::class.java)
                    intent.putExtra("webUrl", topics.url)
                    intent.putExtra("quizName", topics.name)
                    // The cast makes putExtra use its Serializable overload, which also accepts a
                    // null id.
                    intent.putExtra("topicId", topics.id as Serializable?)
                    intent.putExtra("courseId", courseId)
                    // ContextCompat.startActivity is called with a null options bundle, so the
                    // activity starts without launch options.
                    startActivity(mContext,intent ,null)
                } else if (topics.contenttype == 2) {
                    // Video
                    if (topics.fileurlLog!!.contains("vimeo") || topics.fileurlLog!!.contains("youtube")) {
                        // The order of checks matters: a fileurlLog containing "vimeo" or
                        // "youtube" goes here even if it also contains "::quiz".
                        Log.d("inside vimeo/utube", "vimeoyoutube")
                        // WebViewActivity receives the result of Tools.getVimeoUrl, not the raw
                        // fileurlLog.
                        val mLectureUrl = Tools.getVimeoUrl(topics.fileurlLog)
                        val intent = Intent(mContext, WebViewActivity::class.java)
                        intent.putExtra("mLectureUrl", mLectureUrl)
                        intent.putExtra("topicId", topics.id as Serializable?)
                        intent.putExtra("courseId", courseId)
                        startActivity(mContext,intent ,null)
                    } else if (topics.fileurlLog!!.contains("::quiz")) {
                        // A "::quiz" marker sends the video to the VideoJs screen, which loads
                        // topics.url rather than fileurlLog.
                        Log.d("inside videoJs@@@", "VideoJsQuestion")
                        val intent = Intent(mContext, VideoJsActivityWebView::class.java)
                        intent.putExtra("mLectureUrl", topics.url!!)
                        intent.putExtra("topicId", topics.id as Serializable?)
                        intent.putExtra("courseId", courseId)
                        startActivity(mContext,intent ,null)
                    } else if (!topics.fileurlLog!!.contains("::quiz")){
                        // This branch is reached for every fileurlLog not matched above, which is
                        // passed unchanged as a stream URL.
                        Log.d("inside stream url", topics.fileurlLog)
                        val intent = Intent(mContext, VideoStreamActivity::class.java)
                        intent.putExtra("streamUrl", topics.fileurlLog)
                        intent.putExtra("topicId", topics.id as Serializable?)
                        intent.putExtra("courseId", courseId)
                        startActivity(mContext,intent ,null)
                    }
                } else if (topics.contenttype == 6) {
                    // Type 6 opens the same VideoJs screen, with the same extras, as the "::quiz"
                    // video case.
                    val url = topics.url!!
                    Log.d("h5p...", url)
                    run {
                        val intent = Intent(mContext, VideoJsActivityWebView::class.java)
                        intent.putExtra("mLectureUrl", topics.url!!)
                        intent.putExtra("topicId", topics.id as Serializable?)
                        intent.putExtra("courseId", courseId)
                        startActivity(mContext,intent ,null)
                    }
                } else if (topics.contenttype == 3) {
                    // Pdf
                    val intent = Intent(mContext, PdfViewerActivity::class.java)
                    intent.putExtra("name", topics.name)
                    // Unlike quiz, lesson and other types, the PDF screen is given fileurlLog as
                    // its address, plus the module name for display.
                    intent.putExtra("pdfUrl", topics.fileurlLog)
                    intent.putExtra("topicId", topics.id as Serializable?)
                    intent.putExtra("courseId", courseId)
                    startActivity(mContext,intent ,null)
                } else if (topics.contenttype == 4) {
                    // Lesson
                    val intent = Intent(mContext, ScormActivityWebView::class.java)
                    // Lessons load topics.url in the Scorm screen.
                    intent.putExtra("mLectureUrl", topics.url!!)
                    intent.putExtra("topicId", topics.id as Serializable?)
                    intent.putExtra("courseId", courseId)
                    startActivity(mContext,intent ,null)
                } else if (topics.contenttype == 5) {
                    // Certificate
                    Toast.makeText(mContext, "Please logon to the website to view and download certificate", Toast.LENGTH_LONG).show()
                } else {
                    // Others
                    val intent = Intent(mContext, OtherActivityWebView::class.java)
                    // Every unmatched contenttype, including null, falls through to this generic
                    // web screen with topics.url.
                    intent.putExtra("mLectureUrl", topics.url!!)
                    intent.putExtra("topicId", topics.id as Serializable?)
                    intent.putExtra("courseId", courseId)
                    startActivity(mContext,intent ,null)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return curriculumChildList!!.size
    }

    /**
     * Renders infoText as HTML in the dialog's WebView, with a null base URL, and closes on the
     * close button or, because the dialog is cancelable, on back or an outside tap.
     */
    private fun showInfoDialog(infoText: String) {
        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_info)
        dialog.setCancelable(true)
        // Copies the window's current attributes and then overrides only width and height to wrap
        // the content.
        val wmlp = WindowManager.LayoutParams()
        wmlp.copyFrom(dialog.window!!.attributes)
        wmlp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val webView = dialog.findViewById<WebView>(R.id.webView)
        webView.loadDataWithBaseURL(null, infoText, "text/html", "UTF-8", null)
        val close = dialog.findViewById<AppCompatButton>(R.id.close)
        close.setOnClickListener { dialog.dismiss() }
        dialog.show()
        // The adjusted attributes are assigned only after show().
        dialog.window!!.attributes = wmlp
    }

}
