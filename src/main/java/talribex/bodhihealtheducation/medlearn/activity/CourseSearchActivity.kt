/*
 * Searches the signed-in user's enrolled courses by text. The list is fetched once through
 * MyCoursesViewModel; each posted list gets a new MyCoursesAdapter, and the text field drives that
 * adapter's filter.
 */
package talribex.bodhihealtheducation.medlearn.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.adapter.MyCoursesAdapter
import talribex.bodhihealtheducation.medlearn.extensions.afterTextChanged
import talribex.bodhihealtheducation.medlearn.utils.Tools
import talribex.bodhihealtheducation.medlearn.view_models.MyCourseViewModelFactory
import talribex.bodhihealtheducation.medlearn.view_models.MyCoursesViewModel

class CourseSearchActivity : AppCompatActivity() {

    /**
     * Null until the first list arrives, so typing before then filters nothing.
     */
    private var adapter: MyCoursesAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_search)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.title = "Search courses"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val token = getSharedPreferences(Tools.PREF_NAME, Tools.PRIVATE_MODE).getString(Tools.token, null)!!
        val searchView = findViewById<AppCompatEditText>(R.id.et_search)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(this, 1)
        val myCoursesViewModel = ViewModelProvider(this, MyCourseViewModelFactory()).get(MyCoursesViewModel::class.java)
        myCoursesViewModel.getMyCourses(token)
        myCoursesViewModel.myCoursesLiveData.observe(this, Observer {
            adapter = MyCoursesAdapter(this, it, token)
            recyclerView.adapter = adapter
            // Applies the text already typed to the new adapter, so a query entered while loading,
            // or kept across a new list, still takes effect.
            adapter!!.filter.filter(searchView.text)
        })
        // Every edit refilters the current adapter; the filter runs asynchronously, and the tests
        // expect a case-insensitive name match, "wnd" finding WND102.
        searchView.afterTextChanged { adapter?.filter?.filter(it) }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
