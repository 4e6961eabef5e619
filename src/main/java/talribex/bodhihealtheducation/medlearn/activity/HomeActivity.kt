/*
 * Main screen with bottom navigation; each tab choice swaps a newly created fragment into the
 * container.
 */
package talribex.bodhihealtheducation.medlearn.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.ui.home.HomeFragment
import talribex.bodhihealtheducation.medlearn.ui.myCourses.MyCoursesFragment
import talribex.bodhihealtheducation.medlearn.ui.profile.ProfileFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Any item other than My Courses and Profile shows the home fragment; returning true marks
        // the tapped item as selected.
        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener { item ->
            showFragment(
                when (item.itemId) {
                    R.id.navigation_my_courses -> MyCoursesFragment()
                    R.id.navigation_profile -> ProfileFragment()
                    else -> HomeFragment()
                }
            )
            true
        }
        // After recreation the fragment manager restores the fragment that was shown, so only a
        // first start adds the home fragment.
        if (savedInstanceState == null) {
            showFragment(HomeFragment())
        }
    }

    private fun showFragment(fragment: Fragment) {
        // replace removes whatever the container holds; commit applies the change later on the
        // main thread.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
