/*
 * Builds the home screen. It reads the saved web-service token from shared preferences and asks
 * the activity-scoped CoursesViewModel to load courses. When the LiveData emits, it fills a
 * one-column grid of course categories. An empty result is treated as an expired token and shows
 * an alert. The search button opens CourseSearchActivity.
 */
package talribex.bodhihealtheducation.medlearn.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.activity.CourseSearchActivity
import talribex.bodhihealtheducation.medlearn.adapter.CourseCategoryAdapter
import talribex.bodhihealtheducation.medlearn.utils.AlertUtils
import talribex.bodhihealtheducation.medlearn.utils.Tools
import talribex.bodhihealtheducation.medlearn.view_models.CourseViewModelFactory
import talribex.bodhihealtheducation.medlearn.view_models.CoursesViewModel

import kotlinx.android.synthetic.main.fragment_home.view.*

class HomeFragment : Fragment() {

    private lateinit var coursesViewModel: CoursesViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        coursesViewModel = ViewModelProviders.of(this).get(CoursesViewModel::class.java)

        val root = inflater.inflate(R.layout.fragment_home, container, false)

        val sharedPreferences = requireActivity().getSharedPreferences(Tools.PREF_NAME, Tools.PRIVATE_MODE)
        val WS_TOKEN: String? = sharedPreferences.getString(Tools.token, null)

        val courseViewModelFactory = CourseViewModelFactory()
        // Scoping to the activity rather than the fragment means the ViewModel and its LiveData
        // are shared with the activity and outlive this fragment's view. This assignment replaces
        // the one made above.
        coursesViewModel = ViewModelProvider(requireActivity(), courseViewModelFactory).get(CoursesViewModel::class.java)

        // Without a saved token nothing is fetched. Both branches below still call getCourses, so
        // being offline only adds a toast.
        if (WS_TOKEN != null) {
            if (Tools.isInternetAvailable(requireActivity())) {
                coursesViewModel.getCourses(WS_TOKEN)
            } else {
                Toast.makeText(
                    requireActivity(),
                    "No internet...",
                    Toast.LENGTH_SHORT
                ).show()
                coursesViewModel.getCourses(WS_TOKEN)
            }
        }
        // Observing with viewLifecycleOwner ties the subscription to this fragment's view, so it
        // is removed when that view is destroyed.
        coursesViewModel.getCoursesLiveData().observe(viewLifecycleOwner, Observer { response ->
            if (response.size>0) {

                view!!.recyclerView_parent.layoutManager =
                    GridLayoutManager(activity, 1)

                val adapter = response?.let {
                    activity?.let { it1 -> CourseCategoryAdapter(it1, it, WS_TOKEN!!) }
                }
                view!!.recyclerView_parent.adapter = adapter
            }
            else{
                // An empty list is taken to mean the token has expired.
                activity?.let { AlertUtils.showTokenExpiredAlert(it) }
            }

        })
        root.fab_search.setOnClickListener(){
            val intent = Intent(activity, CourseSearchActivity::class.java)
            startActivity(intent,null)
        }

        return root
    }
}
