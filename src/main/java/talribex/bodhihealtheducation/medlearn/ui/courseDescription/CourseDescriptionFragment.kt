/*
 * Shows a course description inside a WebView. The description is an HTML string that newInstance
 * stores under "courseDesc", and onCreateView reads it back under the same key, so the two keys
 * must stay in sync.
 */
package talribex.bodhihealtheducation.medlearn.ui.courseDescription

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.fragment.app.Fragment

import talribex.bodhihealtheducation.medlearn.R

class CourseDescriptionFragment : Fragment() {
    companion object {
        fun newInstance(description: String): CourseDescriptionFragment {
            val args = Bundle().apply {
                putString("courseDesc", description)
            }

            return CourseDescriptionFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view =  inflater.inflate(R.layout.fragment_course_description, container, false)
        val webView = view.findViewById<WebView>(R.id.descWebView)
        val description = arguments?.getString("courseDesc")
        Log.d("description....", description)
        // The string is rendered as HTML rather than plain text, with no base URL and no history
        // URL.
        webView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null)
        return view
    }

}
