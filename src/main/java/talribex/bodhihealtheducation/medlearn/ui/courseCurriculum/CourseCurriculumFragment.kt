/*
 * Shows one course's curriculum as a single-column list, loaded through a CurriculumViewModel
 * using a saved token and a course id passed in the fragment's arguments. newInstance stores the
 * id, onCreateView reads the token and id and gets the view model, and every onResume asks for the
 * curriculum again and re-attaches the observer that fills the list. The view model is scoped to
 * the host activity, so its LiveData and last value outlive this fragment's view.
 */
package talribex.bodhihealtheducation.medlearn.ui.courseCurriculum

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.adapter.CurriculumParentAdapter
import talribex.bodhihealtheducation.medlearn.utils.AlertUtils
import talribex.bodhihealtheducation.medlearn.utils.Tools
import talribex.bodhihealtheducation.medlearn.view_models.CurriculumViewModel
import talribex.bodhihealtheducation.medlearn.view_models.CurriculumViewModelFactory

class CourseCurriculumFragment : Fragment() {


    private lateinit var curriculumViewModel: CurriculumViewModel
    private var token = ""
    private var courseId = 0

    companion object{
        /**
         * Putting the id in arguments lets it survive fragment recreation; onCreateView reads the
         * "courseId" key back.
         */
        fun newInstance(courseId: Int): CourseCurriculumFragment {
           val fragment = CourseCurriculumFragment()
            val args = Bundle()
            args.putInt("courseId", courseId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_course_curriculum, container, false)
        val preferences = requireActivity().getSharedPreferences(Tools.PREF_NAME,
            Tools.PRIVATE_MODE)
        // The default is null, so if no token has been saved, the !! throws a NullPointerException
        // and the view is never created.
        token = preferences.getString(Tools.token, null)!!

        // A missing key yields 0, but a null arguments Bundle makes the !! throw.
        courseId = arguments?.getInt("courseId",0)!!

        val curriculumViewModelFactory = CurriculumViewModelFactory()
        // Asking with requireActivity() returns the same instance each time this fragment is
        // recreated inside the same activity.
        curriculumViewModel = ViewModelProviders.of(requireActivity(), curriculumViewModelFactory).get(
            CurriculumViewModel::class.java)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("here...", "on view created")
    }

    /**
     * Runs on every resume, so coming back from another screen triggers a fresh request.
     */
    override fun onResume() {
        super.onResume()

        if (token != null){
            if (Tools.isInternetAvailable(requireActivity())){
                curriculumViewModel.getCurriculum(token, courseId.toString())
            }else{
                Toast.makeText(requireActivity(), "No internet...", Toast.LENGTH_SHORT).show()
                // The request is sent even without a connection; the toast only warns the user.
                curriculumViewModel.getCurriculum(token, courseId.toString())
            }
        }
        // Bound to viewLifecycleOwner, so updates stop and the observer is removed once this
        // fragment's view is destroyed. The previous resume's observer is removed first.
        curriculumViewModel.curriculumLiveData.removeObservers(viewLifecycleOwner)
        // LiveData hands its latest value to a newly attached observer, so the list is rebuilt
        // from the last result before the new request completes.
        curriculumViewModel.curriculumLiveData.observe(viewLifecycleOwner, Observer {
            if (it.size > 0){

                // A span count of 1 lays the items out as one column.
                view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(
                    activity , 1)

                val adapter =
                    if (it != null && activity != null) CurriculumParentAdapter(activity!!, courseId, it) else null
                view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            }else{
                // An empty curriculum is treated as an expired session
                if (activity != null)
                AlertUtils.showTokenExpiredAlert(activity!!)

            }
        })

        Log.d("here...", "on Resume")
    }

    override fun onPause() {
        super.onPause()
        Log.d("here...", "on pause")
    }
}
