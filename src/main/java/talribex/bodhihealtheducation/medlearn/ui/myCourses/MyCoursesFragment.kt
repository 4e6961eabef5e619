/*
 * Shows the signed-in user's courses in a one-column grid, with a text search over them.
 * onCreateView reads the stored token from the user details preferences, asks the activity-scoped
 * view model to load courses with it and observes that view model's list. Each list it emits
 * builds a new adapter, installs it and shows the search bar. Text typed in the search field then
 * goes to whichever adapter is current.
 */
package talribex.bodhihealtheducation.medlearn.ui.myCourses

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatEditText
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.adapter.MyCoursesAdapter
import talribex.bodhihealtheducation.medlearn.utils.Tools
import talribex.bodhihealtheducation.medlearn.view_models.MyCourseViewModelFactory
import talribex.bodhihealtheducation.medlearn.view_models.MyCoursesViewModel

class MyCoursesFragment : Fragment() {

    private lateinit var myCoursesViewModel: MyCoursesViewModel
    private lateinit var adapter: MyCoursesAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        myCoursesViewModel =
            ViewModelProvider(this).get(MyCoursesViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_my_courses, container, false)
        val searchView = root.findViewById<AppCompatEditText>(R.id.et_search)
        searchView.clearFocus()

        val sharedPreferences = requireActivity().getSharedPreferences(Tools.PREF_NAME, Tools.PRIVATE_MODE)
        // Null when nothing is stored under the token key, for example before a login has saved
        // one.
        val token = sharedPreferences.getString(Tools.token, null)
        // The view model is shared with the activity so the loaded list survives fragment recreation
        myCoursesViewModel=ViewModelProvider(requireActivity(),MyCourseViewModelFactory()).get(MyCoursesViewModel::class.java)
        // With no token, no load is requested, so the grid fills only if the shared view model
        // already holds a list from earlier.
        if (token != null) {
            myCoursesViewModel.getMyCourses(token)
        }

        // Bound to the view's lifecycle, so observation stops when the view is destroyed and a new
        // view gets the latest list on its first observe.
        myCoursesViewModel.myCoursesLiveData.observe(viewLifecycleOwner, Observer {
            // The layout manager is set again on every emission, always with a span count of 1.
            view!!.findViewById<RecyclerView>(R.id.recyclerView_parent).layoutManager =
                GridLayoutManager(activity,  1)
            // A null list, a detached activity or a missing token makes the !! throw, so an
            // emitted list assumes a stored token.
            adapter = it?.let { list -> activity?.let { it2 -> MyCoursesAdapter(it2, list, token!!) } }!!

            view!!.findViewById<RecyclerView>(R.id.recyclerView_parent).adapter=adapter

            // The search bar is only shown once there is a list to filter
            val search_bar = root.findViewById<CardView>(R.id.search_bar)
            search_bar.visibility=View.VISIBLE
        })

        // Called on every edit, including single characters, so the filter runs once per
        // keystroke.
        searchView.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The query runs through the adapter's Filter, so it applies to the list the
                // adapter was last built with. Text restored before the first list has none yet.
                if (::adapter.isInitialized) adapter.filter.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })

        return root
    }
}
