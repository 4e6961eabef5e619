/*
 * Lists the courses of one category, chosen by the position extra, under the category name as
 * title. It asks CoursesViewModel for the whole catalogue with the stored token and, once the list
 * arrives, shows only that category's courses.
 */
package talribex.bodhihealtheducation.medlearn.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.adapter.CourseListAdapter
import talribex.bodhihealtheducation.medlearn.utils.AlertUtils
import talribex.bodhihealtheducation.medlearn.utils.Tools
import talribex.bodhihealtheducation.medlearn.view_models.CourseViewModelFactory
import talribex.bodhihealtheducation.medlearn.view_models.CoursesViewModel

class CourseListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_list)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.title = intent.getStringExtra("categoryName")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // "position" is the row in the category list, whose first entry is never shown
        val index = intent.getIntExtra("position", 0) + 1
        // The token must be stored; a missing one throws here.
        val token = getSharedPreferences(Tools.PREF_NAME, Tools.PRIVATE_MODE).getString(Tools.token, null)!!
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // One span makes the grid a single-column list.
        recyclerView.layoutManager = GridLayoutManager(this, 1)
        val coursesViewModel = ViewModelProvider(this, CourseViewModelFactory()).get(CoursesViewModel::class.java)
        coursesViewModel.getCourses(token)
        coursesViewModel.getCoursesLiveData().observe(this, Observer { response ->
            if (response.size > index) {
                recyclerView.adapter = CourseListAdapter(this, response[index].course, token)
            } else {
                AlertUtils.showTokenExpiredAlert(this)
            }
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
