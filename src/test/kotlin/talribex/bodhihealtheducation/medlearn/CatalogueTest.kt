/*
 * Robolectric tests that drive the app's catalogue screens against the local course site through
 * AppHost: signing in, category lists, search, My Courses, profile, course detail and refused
 * sessions. Robolectric only records the activities the app starts, so each test takes the next
 * recorded intent with AppHost.startedIntent and starts it itself. Helpers walk the decor view
 * tree to read shown text in order and to find course rows by name, and every wait polls the main
 * looper until a timeout.
 */
package talribex.bodhihealtheducation.medlearn

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import talribex.bodhihealtheducation.medlearn.activity.CourseDetailActivity
import talribex.bodhihealtheducation.medlearn.activity.CourseListActivity
import talribex.bodhihealtheducation.medlearn.activity.CourseSearchActivity
import talribex.bodhihealtheducation.medlearn.activity.HomeActivity
import talribex.bodhihealtheducation.medlearn.activity.LoginActivity
import talribex.bodhihealtheducation.medlearn.adapter.CourseListAdapter
import talribex.bodhihealtheducation.medlearn.adapter.MyCoursesAdapter
import talribex.bodhihealtheducation.medlearn.utils.Tools

/**
 * The tall screen lets every row of the lists be laid out, so isShown-based reads see all of them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class CatalogueTest {
    /**
     * Depth-first, parent before children, so matches come out in on-screen order for vertical
     * lists.
     */
    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: listOf())
    /**
     * Only shown views count; a view with the id that is not a TextView fails the cast.
     */
    private fun Activity.texts(id: Int) = window.decorView.all().filter { it.id == id && it.isShown }.map { (it as TextView).text.toString() }
    /**
     * First course row whose name matches; no match throws.
     */
    private fun Activity.row(name: String) = window.decorView.all().first { it.id == R.id.parent_ll && it.findViewById<TextView>(R.id.tv_course_name).text == name }
    private fun await(what: String, cond: () -> Boolean) = assertTrue(what, AppHost.waitFor(5000, cond))
    /**
     * Waits up to 5 s for exactly these names in order, then asserts, so a timeout reports the
     * names actually shown.
     */
    private fun Activity.courses(vararg names: String) {
        AppHost.waitFor(5000) { texts(R.id.tv_course_name) == names.toList() }
        assertEquals(names.toList(), texts(R.id.tv_course_name))
    }
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences(Tools.PREF_NAME, Tools.PRIVATE_MODE)
    /**
     * Fails if no activity is started within 3 s or if another class is.
     */
    private fun opened(cls: Class<*>): Intent = AppHost.startedIntent(3000)!!.also { assertEquals(cls.name, it.component?.className) }

    /**
     * Ready once both category headers are shown.
     */
    private fun home(user: String = "asha", password: String = "Asha@2024") =
        signIn(user, password).also { h -> await("catalogue") { h.texts(R.id.category_name).size == 2 } }

    /**
     * Clicks a bottom-navigation item and waits until a view that only that tab has is shown.
     */
    private fun tab(home: Activity, item: Int, shown: Int): Activity = home.also {
        it.findViewById<View>(item).performClick()
        await("tab") { it.findViewById<View>(shown)?.isShown == true }
    }

    /**
     * Bypasses sign-in by writing a token and the login flag straight into the preferences; commit
     * is synchronous, so the screen reads them on start. The tests using it expect the site to
     * refuse that token.
     */
    private fun expired(screen: Class<*>) {
        AppHost.connect()
        prefs().edit().putString(Tools.token, "0123456789abcdef").putBoolean(Tools.isLogin, true).commit()
        // The position extra only matters to CourseListActivity, where 0 picks index 1.
        AppHost.start(Intent(RuntimeEnvironment.getApplication(), screen).putExtra("position", 0))
    }

    private fun assertLogoutFromExpiredDialog() {
        await("session-expired dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Your session is expired, Please try to logout and login again", shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Logout must clear every stored preference before the login screen is opened.
        await("signed out") { prefs().all.isEmpty() }
        opened(LoginActivity::class.java)
    }

    @Test
    fun homeListsEachCategoryWithItsCoursesAndOpensOnlyEnrolledOnes() {
        val home = home()
        assertEquals(listOf("Clinical Skills", "Public Health"), home.texts(R.id.category_name))
        assertEquals(listOf("BLS101", "WND102", "NUT201", "INF202"), home.texts(R.id.tv_course_name))
        assertEquals(listOf("ENROLLED", "ENROLLED", "NOT ENROLLED", "NOT ENROLLED"), home.texts(R.id.enrolled_status))
        // A course the user is not enrolled in only shows a toast; the 300 ms wait confirms that
        // no activity started.
        home.row("NUT201").performClick()
        assertEquals("You are not enrolled to this course", ShadowToast.getTextOfLatestToast())
        assertNull(AppHost.startedIntent(300))
        // An enrolled row passes name, id, description and image URL on to the detail screen.
        home.row("WND102").performClick()
        val detail = opened(CourseDetailActivity::class.java)
        assertEquals("WND102", detail.getStringExtra("courseName"))
        assertEquals(3, detail.getIntExtra("courseId", 0))
        assertEquals("<p>Clean, dress and monitor wounds.</p>", detail.getStringExtra("courseDesc"))
        assertTrue(detail.getStringExtra("courseImage")!!.endsWith("/pluginfile.php?file=course2.png"))
    }

    @Test
    fun refusedCatalogueShowsSessionExpiredDialogWhoseLogoutSignsOut() {
        expired(HomeActivity::class.java)
        assertLogoutFromExpiredDialog()
    }

    @Test
    fun categoryHeaderOpensThatCategorysCourses() {
        val home = home()
        // The second header is Public Health, so its list must hold only that category's courses.
        home.window.decorView.all().filter { it.id == R.id.ll_category_name }[1].performClick()
        val list = AppHost.start(opened(CourseListActivity::class.java)) as AppCompatActivity
        assertEquals("Public Health", list.supportActionBar!!.title)
        list.courses("NUT201", "INF202")
    }

    @Test
    fun searchNarrowsToMatchesAndOpensOne() {
        val home = home()
        home.findViewById<View>(R.id.fab_search).performClick()
        val search = AppHost.start(opened(CourseSearchActivity::class.java))
        val field = search.findViewById<EditText>(R.id.et_search)
        field.setText("wnd")
        // Matching ignores case, and clearing the field restores the enrolled courses only, so
        // NUT201 never appears.
        search.courses("WND102")
        field.setText("")
        search.courses("BLS101", "WND102")
        field.setText("BLS")
        search.courses("BLS101")
        search.row("BLS101").performClick()
        assertEquals(2, opened(CourseDetailActivity::class.java).getIntExtra("courseId", 0))
    }

    @Test
    fun myCoursesListsEnrolledCoursesFilteredByShortNameFromTheFullList() {
        home()
        // A separate controller is built so the activity can be recreated at the end.
        val screen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = tab(screen.get(), R.id.navigation_my_courses, R.id.search_bar)
        home.courses("BLS101", "WND102")
        val adapter = home.findViewById<RecyclerView>(R.id.recyclerView_parent).adapter as MyCoursesAdapter
        // Calling performFiltering directly only computes results; the adapter keeps its two items
        // until results are published.
        Filter::class.java.getDeclaredMethod("performFiltering", CharSequence::class.java)
            .apply { isAccessible = true }.invoke(adapter.filter, "wnd")
        assertEquals(2, adapter.itemCount)
        val field = home.findViewById<EditText>(R.id.et_search)
        field.setText("wNd")
        home.courses("WND102")
        field.setText("bls1")
        home.courses("BLS101")
        // NUT201 is not enrolled, so no query can find it on this tab.
        field.setText("nut")
        home.courses()
        field.setText("")
        home.courses("BLS101", "WND102")
        field.setText("wnd")
        // After recreation the typed text is restored in the field and the list appears again.
        val again = screen.recreate().get()
        await("list after recreation") { again.findViewById<View>(R.id.search_bar)?.isShown == true }
        assertEquals("wnd", again.findViewById<EditText>(R.id.et_search).text.toString())
    }

    @Test
    fun profileShowsTheUserSignsOutAndOpensTheTerms() {
        val home = tab(home(), R.id.navigation_profile, R.id.userName)
        assertEquals("Asha Rao", home.findViewById<TextView>(R.id.userName).text.toString())
        home.findViewById<View>(R.id.tc_layout).performClick()
        val terms = AppHost.startedIntent(3000)!!
        assertEquals(Intent.ACTION_VIEW, terms.action)
        assertEquals("https://site.example/terms/", terms.dataString)
        // A session cookie is set first so the test can check that signing out removes cookies as
        // well as preferences.
        CookieManager.getInstance().setCookie(Tools.baseUrl, "MoodleSession=abc")
        home.findViewById<View>(R.id.sign_out).performClick()
        assertTrue(prefs().all.isEmpty())
        assertNull(CookieManager.getInstance().getCookie(Tools.baseUrl))
        opened(LoginActivity::class.java)
        assertTrue(home.isFinishing)
    }

    @Test
    fun courseDetailShowsNameImageDescriptionAndCurriculum() {
        val home = home()
        home.row("BLS101").performClick()
        val detail = AppHost.start(opened(CourseDetailActivity::class.java)) as AppCompatActivity
        assertEquals("BLS101", detail.supportActionBar!!.title)
        // The description is loaded as HTML into the page's single WebView.
        val data = shadowOf(detail.window.decorView.all().filterIsInstance<WebView>().single()).lastLoadDataWithBaseURL
        assertEquals("<p>Recognise cardiac arrest and give <strong>high-quality CPR</strong>.</p>", data.data)
        assertEquals("text/html", data.mimeType)
        val image = detail.findViewById<ImageView>(R.id.courseImage)
        await("course image") { (image.drawable as? BitmapDrawable)?.bitmap?.width.let { it != null && it != 48 } }
        val tabs = detail.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals("Curriculum", tabs.getTabAt(1)!!.text)
        // Selecting the second tab creates the curriculum page, which must show the title Getting
        // started.
        tabs.getTabAt(1)!!.select()
        await("curriculum") { detail.window.decorView.all().any { it is TextView && it.isShown && it.text == "Getting started" } }
    }

    @Test
    fun enrolmentFollowsTheSignedInUserOnTheCategoryList() {
        val home = home("ravi", "Ravi@2024")
        // Enrolment depends on the signed-in account: ravi is enrolled only in NUT201.
        assertEquals(listOf("NOT ENROLLED", "NOT ENROLLED", "ENROLLED", "NOT ENROLLED"), home.texts(R.id.enrolled_status))
        home.window.decorView.all().filter { it.id == R.id.ll_category_name }[1].performClick()
        val list = AppHost.start(opened(CourseListActivity::class.java))
        list.courses("NUT201", "INF202")
        assertEquals(listOf("ENROLLED", "NOT ENROLLED"), list.texts(R.id.enrolled_status))
        list.row("INF202").performClick()
        assertNull(AppHost.startedIntent(300))
        val adapter = list.findViewById<RecyclerView>(R.id.recyclerView).adapter as CourseListAdapter
        // Binds rows 0 and 1 onto one holder, as scrolling would reuse it; its click must act on
        // INF202, the last row bound, so nothing opens.
        val recycled = adapter.onCreateViewHolder(list.findViewById(R.id.recyclerView), 0)
        adapter.onBindViewHolder(recycled, 0)
        adapter.onBindViewHolder(recycled, 1)
        recycled.parentLL.performClick()
        assertNull(AppHost.startedIntent(300))
        list.row("NUT201").performClick()
        // NUT201, enrolled for ravi, opens with course id 4.
        assertEquals(4, opened(CourseDetailActivity::class.java).getIntExtra("courseId", 0))
    }

    @Test
    fun refusedCategoryListShowsSessionExpiredDialog() {
        expired(CourseListActivity::class.java)
        assertLogoutFromExpiredDialog()
    }
}
