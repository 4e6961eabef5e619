/*
 * Shows one course from the extras of the Intent that opened it: the name as the toolbar title, a
 * cover image, and a two-page pager whose tabs hold the description and the curriculum. The
 * description text and the course id are handed to the fragments when each page is created.
 */
package talribex.bodhihealtheducation.medlearn.activity

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.ui.courseCurriculum.CourseCurriculumFragment
import talribex.bodhihealtheducation.medlearn.ui.courseDescription.CourseDescriptionFragment
import talribex.bodhihealtheducation.medlearn.utils.Tools
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout

class CourseDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.title = intent.getStringExtra("courseName")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val courseDesc = intent.getStringExtra("courseDesc") ?: ""
        // A missing courseId extra gives 0, which is passed on to the curriculum page unchanged.
        val courseId = intent.getIntExtra("courseId", 0)
        val token = getSharedPreferences(Tools.PREF_NAME, Tools.PRIVATE_MODE).getString(Tools.token, null)
        // The token is appended as another query parameter, so the courseImage extra must already
        // carry a query: ".../pluginfile.php?file=course2.png" loads as
        // "...?file=course2.png&token=<token>".
        Glide.with(this)
            .load(intent.getStringExtra("courseImage") + "&token=" + token)
            .centerCrop()
            .placeholder(R.drawable.image_not_available)
            .error(R.drawable.image_not_available)
            .into(findViewById<ImageView>(R.id.courseImage))
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // With this behaviour only the page on screen is resumed; the other fragment is held at
        // started.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = 2

            override fun getItem(position: Int): Fragment =
                if (position == 0) CourseDescriptionFragment.newInstance(courseDesc)
                else CourseCurriculumFragment.newInstance(courseId)

            override fun getPageTitle(position: Int) = if (position == 0) "Description" else "Curriculum"
        }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
