/*
 * Drives the course screen's curriculum tab and each content screen it opens, against the site
 * served through AppHost. Each test signs in, opens CourseDetailActivity for a course id, and
 * switches to the second tab. Rows are then found by walking the live view tree, so the tall
 * screen qualifier gives the list room to lay out its rows. For screens that sign in through a
 * hidden WebView, the PostingWebView shadow captures the posted login form. passLogin then replays
 * that form and the page request with OkHttp to check the session cookie and the page content, and
 * drives onPageFinished by hand.
 */
package talribex.bodhihealtheducation.medlearn.curriculum

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import talribex.bodhihealtheducation.medlearn.AppHost
import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.activity.CourseDetailActivity
import talribex.bodhihealtheducation.medlearn.activity.OtherActivityWebView
import talribex.bodhihealtheducation.medlearn.activity.PdfViewerActivity
import talribex.bodhihealtheducation.medlearn.activity.QuizWebViewActivity
import talribex.bodhihealtheducation.medlearn.activity.ScormActivityWebView
import talribex.bodhihealtheducation.medlearn.activity.VideoJsActivityWebView
import talribex.bodhihealtheducation.medlearn.activity.VideoStreamActivity
import talribex.bodhihealtheducation.medlearn.activity.WebViewActivity
import talribex.bodhihealtheducation.medlearn.network.TalribexApiService
import talribex.bodhihealtheducation.medlearn.signIn
import talribex.bodhihealtheducation.medlearn.utils.Tools
import talribex.bodhihealtheducation.medlearn.view_models.CurriculumViewModel
import talribex.bodhihealtheducation.medlearn.view_models.CurriculumViewModelFactory

/**
 * Replaces WebView.postUrl for every WebView in these tests, recording the address and body
 * instead of loading them. Setting posted back to null lets a test detect whether another post
 * happens.
 */
@Implements(WebView::class)
class PostingWebView : ShadowWebView() {
    var posted: Pair<String, ByteArray>? = null

    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) {
        posted = url to postData
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp", shadows = [PostingWebView::class])
class CurriculumTest {
    /**
     * Both are getters, so each use reads the current application and its preferences afresh.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences(Tools.PREF_NAME, Tools.PRIVATE_MODE)

    /**
     * Returns v followed by all its descendants, depth first in child order. Only views that exist
     * in the tree at that moment are found.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * The token is written after signIn, so it replaces the one login stored, for example with
     * "expired". Clicking tab index 1 shows the curriculum. The controller is returned so tests
     * can pause and resume the screen.
     */
    private fun openCourse(courseId: Int = 2, token: String? = null): ActivityController<CourseDetailActivity> {
        signIn()
        token?.let { prefs.edit().putString(Tools.token, it).commit() }
        val intent = Intent(app, CourseDetailActivity::class.java).putExtra("courseId", courseId).putExtra("courseName", "BLS101")
        val course = Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup()
        course.get().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.view.performClick()
        return course
    }

    private fun rows(a: Activity) = views(a.window.decorView).filter { it.id == R.id.parent_ll }
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * Returns the first row whose title text matches exactly, or null while the list has not
     * loaded it yet.
     */
    private fun find(a: Activity, name: String) = rows(a).firstOrNull { text(it, R.id.title) == name }

    private fun row(a: Activity, name: String): View {
        assertTrue(AppHost.waitFor(5000) { find(a, name) != null })
        return find(a, name)!!
    }

    /**
     * Clicks the row, then starts the intent it produced and returns that screen.
     */
    private fun launch(a: Activity, name: String): Activity {
        row(a, name).performClick()
        return AppHost.start(AppHost.startedIntent()!!)
    }

    /**
     * A Cookie header is always sent, empty by default. A form body turns the request into a
     * form-encoded POST; otherwise it is a GET. Callers close the Response with use.
     */
    private fun fetch(url: String, cookie: String = "", form: ByteArray? = null): Response =
        OkHttpClient().newCall(Request.Builder().url(url).header("Cookie", cookie)
            .apply { form?.let { post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), it)) } }.build()).execute()

    /**
     * webView1 is the hidden login view and webView2 is the visible page. The page first loads the
     * module address. Feeding it the address OkHttp finally lands on (after following redirects)
     * makes the hidden view post the login form, with the @ in the password encoded as %40.
     * Replaying that form yields the session cookie, and the module page fetched with that cookie
     * must contain the title as an h1. Once the page finishes on the module address it becomes
     * visible and the progress bar is gone. Finishing on the login address again must not post a
     * second form.
     */
    private fun passLogin(a: Activity, url: String, title: String) {
        val (hidden, page) = listOf(R.id.webView1, R.id.webView2).map { a.findViewById<WebView>(it) }
        assertEquals(url, shadowOf(page).lastLoadedUrl)
        shadowOf(page).webViewClient.onPageFinished(page, fetch(url).use { it.request().url().toString() })
        val (postUrl, form) = Shadow.extract<PostingWebView>(hidden).posted!!
        assertEquals(Tools.baseUrl + "/login/index.php" to "username=asha&password=Asha%402024", postUrl to String(form))
        val cookie = fetch(postUrl, form = form).use { it.header("Set-Cookie")!!.substringBefore(';') }
        shadowOf(hidden).webViewClient.onPageFinished(hidden, postUrl)
        assertEquals(url, shadowOf(page).lastLoadedUrl)
        assertEquals(View.GONE, page.visibility)
        assertTrue(fetch(url, cookie).use { it.body()!!.string() }.contains("<h1>$title</h1>"))
        shadowOf(page).webViewClient.onPageFinished(page, url)
        assertEquals(View.VISIBLE, page.visibility)
        Shadow.extract<PostingWebView>(hidden).posted = null
        shadowOf(page).webViewClient.onPageFinished(page, postUrl)
        assertNull(Shadow.extract<PostingWebView>(hidden).posted)
        assertEquals(View.GONE, a.findViewById<View>(R.id.progressBar).visibility)
    }

    /**
     * Reads the HTML that the latest dialog loaded into its WebView with loadDataWithBaseURL.
     */
    private fun dialogText() = shadowOf(ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data

    @Test
    fun curriculumShowsSectionsModulesAndTheirDialogs() {
        val a = openCourse().get()
        row(a, "Course certificate")
        val sections = views(a.window.decorView).filter { it.id == R.id.section }
        assertEquals(listOf("Getting started", "Core skills", "Assessment"), sections.map { (it as TextView).text.toString() })
        val summaries = listOf("<p>Check what you already know.</p>",
            "<p>Compressions, airway and <em>recovery position</em>.</p>", "<p>Final assessment and certificate.</p>")
        // The clickable part is the section title's parent. Each section's summary HTML must
        // appear unchanged in the dialog.
        sections.zip(summaries).forEach { (s, summary) -> (s.parent as View).performClick(); assertEquals(summary, dialogText()) }
        // Each row reads as count, title, type name and icon resource name. Counts restart at 1 in
        // each section. "Further reading" has no type name and no icon, hence the double space and
        // null.
        assertEquals(listOf("1 Pre-course quiz Quiz ic_quiz", "2 Welcome video Video ic_video", "3 Course handbook Pdf ic_note",
            "1 Chest compressions (interactive) Video ic_video", "2 Airway basics Video ic_video", "3 Recovery position Video ic_video",
            "4 CPR reference card Pdf ic_note", "5 Using an AED Lesson ic_lesson", "6 Choking drill Video ic_video", "7 Further reading  null",
            "1 Final assessment Quiz ic_quiz", "2 Course certificate Certificate ic_certificate"),
            rows(a).map { r ->
                val icon = r.findViewById<ImageView>(R.id.content_type_image).drawable?.let { a.resources.getResourceEntryName(shadowOf(it).createdFromResId) }
                "${text(r, R.id.count)} ${text(r, R.id.title)} ${text(r, R.id.content_type_name)} $icon"
            })
        // Every completion image must end up as a bitmap not made from image_not_available.
        assertTrue(AppHost.waitFor(5000) {
            rows(a).all { r -> r.findViewById<ImageView>(R.id.course_completion).drawable.let { it is BitmapDrawable && shadowOf(it).createdFromResId != R.drawable.image_not_available } }
        })
        row(a, "Final assessment").performClick()
        // A restricted row opens its availability text in a dialog instead of starting a screen.
        assertEquals("<div>Not available unless: The activity <strong>Pre-course quiz</strong> is marked complete</div>", dialogText())
        row(a, "Course certificate").performClick()
        // The certificate row only shows a toast and starts no screen.
        assertEquals("Please logon to the website to view and download certificate", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun emptyOrRefusedCurriculumShowsSessionExpired() {
        lateinit var course: ActivityController<CourseDetailActivity>
        // Course 3 with a fresh token and course 2 with an "expired" token must both end in the
        // session-expired alert. The alert is dismissed so the next wait can only pass on a new
        // alert.
        for ((courseId, token) in listOf(3 to null, 2 to "expired")) {
            course = openCourse(courseId, token)
            assertTrue(AppHost.waitFor(5000) { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
            val alert = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("Your session is expired, Please try to logout and login again", shadowOf(alert).message)
            alert.dismiss()
        }
        val before = ShadowDialog.getShownDialogs().size
        // Pausing and resuming the last course shows two more dialogs.
        course.pause().resume()
        assertTrue(AppHost.waitFor(5000) { ShadowDialog.getShownDialogs().size == before + 2 })
        // Gets the activity's own CurriculumViewModel from its store. Posting an empty list then
        // shows one more dialog at once, with no wait, so an empty curriculum alone triggers it.
        ViewModelProvider(course.get(), CurriculumViewModelFactory()).get(CurriculumViewModel::class.java).curriculumLiveData.value = listOf()
        assertEquals(before + 3, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun eachContentTypeOpensItsScreenWithItsAddress() {
        val a = openCourse().get()
        val site = Tools.baseUrl
        // Clicks a row and checks the target screen, the address under that screen's extra key,
        // the topic id and course id 2.
        fun opens(id: Int, name: String, screen: Class<*>, key: String, address: String) {
            row(a, name).performClick()
            val intent = AppHost.startedIntent()!!
            assertEquals(screen.name, intent.component!!.className)
            assertEquals(listOf(address, id, 2), listOf(intent.getStringExtra(key), intent.getIntExtra("topicId", 0), intent.getIntExtra("courseId", 0)))
        }
        opens(201, "Pre-course quiz", QuizWebViewActivity::class.java, "webUrl", "$site/mod/quiz/view.php?id=201")
        // The Vimeo address arrives already trimmed at "::".
        opens(202, "Welcome video", WebViewActivity::class.java, "mLectureUrl", "https://player.vimeo.com/video/76979871")
        // The site PDF address keeps &forcedownload=1. S3 addresses below are passed unsigned,
        // because signing happens inside the screens.
        opens(203, "Course handbook", PdfViewerActivity::class.java, "pdfUrl", "$site/pluginfile.php?file=notes.pdf&forcedownload=1")
        opens(204, "Chest compressions (interactive)", VideoJsActivityWebView::class.java, "mLectureUrl", "$site/mod/videojs/view.php?id=204")
        // The site stream address is passed without a token; the video screen appends it.
        opens(205, "Airway basics", VideoStreamActivity::class.java, "streamUrl", "$site/pluginfile.php?file=clip.mp4")
        opens(206, "Recovery position", VideoStreamActivity::class.java, "streamUrl", "https://mybucket.s3.ap-south-1.amazonaws.com/videos/clip.mp4")
        opens(207, "CPR reference card", PdfViewerActivity::class.java, "pdfUrl", "https://s3.ap-south-1.amazonaws.com/mybucket/notes/notes.pdf")
        opens(208, "Using an AED", ScormActivityWebView::class.java, "mLectureUrl", "$site/mod/lesson/view.php?id=208")
        opens(209, "Choking drill", VideoJsActivityWebView::class.java, "mLectureUrl", "$site/mod/hvp/view.php?id=209")
        opens(210, "Further reading", OtherActivityWebView::class.java, "mLectureUrl", "$site/mod/page/view.php?id=210")
    }

    @Test
    fun quizLogsInThroughTheHiddenViewThenShowsThePage() {
        val quiz = launch(openCourse().get(), "Pre-course quiz")
        // The quiz screen appends &device=mobile to the address it received.
        passLogin(quiz, "${Tools.baseUrl}/mod/quiz/view.php?id=201&device=mobile", "Pre-course quiz")
    }

    @Test
    fun vimeoVideoOpensItsAddressBeforeTheSeparator() {
        val web = launch(openCourse().get(), "Welcome video")
        val view = web.findViewById<WebView>(R.id.webView)
        assertEquals("https://player.vimeo.com/video/76979871", shadowOf(view).lastLoadedUrl)
        shadowOf(view).webViewClient.onPageFinished(view, "https://player.vimeo.com/video/76979871")
        // Finishing the Vimeo page hides the progress bar; no login is involved.
        assertEquals(View.GONE, web.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun interactiveVideoLoadsTheModulePageAfterLogin() {
        val video = launch(openCourse().get(), "Chest compressions (interactive)")
        passLogin(video, "${Tools.baseUrl}/mod/videojs/view.php?id=204", "Chest compressions (interactive)")
    }

    @Test
    fun lessonLoadsTheModulePageAfterLogin() {
        val lesson = launch(openCourse().get(), "Using an AED")
        passLogin(lesson, "${Tools.baseUrl}/mod/lesson/view.php?id=208", "Using an AED")
    }

    @Test
    fun streamedVideoPlaysSiteS3AndOtherAddresses() {
        val a = openCourse().get()
        fun player(screen: Activity) = screen.findViewById<PlayerView>(R.id.videoView).player!!
        fun address(screen: Activity) = player(screen).currentMediaItem!!.playbackProperties!!.uri.toString()
        row(a, "Airway basics").performClick()
        val screen = Robolectric.buildActivity(VideoStreamActivity::class.java, AppHost.startedIntent()!!).setup()
        val site = screen.get()
        val token = prefs.getString(Tools.token, null)
        // Site addresses get the stored token appended twice, as token and wstoken.
        assertEquals("${Tools.baseUrl}/pluginfile.php?file=clip.mp4&token=$token&wstoken=$token", address(site))
        val played = player(site)
        assertTrue(AppHost.waitFor(5000) { played.playbackState == Player.STATE_READY && played.playWhenReady })
        assertNull(played.playerError)
        // Pausing and stopping clears playWhenReady. After destroy the view no longer holds a
        // player.
        screen.pause().stop()
        assertFalse(played.playWhenReady)
        screen.destroy()
        assertNull(site.findViewById<PlayerView>(R.id.videoView).player)
        val s3 = address(launch(a, "Recovery position"))
        assertTrue(s3, s3.startsWith("https://mybucket.s3.ap-south-1.amazonaws.com/videos/clip.mp4?") && "X-Amz-Signature=" in s3)
        // Reuses the site video intent with a host that is neither the site nor S3, whose address
        // must play unchanged.
        val other = AppHost.start(Intent(site.intent).putExtra("streamUrl", "https://cdn.example.org/clip.mp4"))
        assertEquals("https://cdn.example.org/clip.mp4", address(other))
    }

    @Test
    fun pdfIsDownloadedAndShownOrItsFailureToasted() {
        val a = openCourse().get()
        val pdf = launch(a, "Course handbook")
        assertTrue(AppHost.waitFor(5000) { pdf.findViewById<PDFView>(R.id.pdfView).pageCount == 1 })
        assertEquals(View.GONE, pdf.findViewById<View>(R.id.progressBar).visibility)
        // With the token replaced by "expired", a relaunch of the same PDF fails, and the HTTP 403
        // text reaches the toast.
        prefs.edit().putString(Tools.token, "expired").commit()
        AppHost.start(pdf.intent)
        assertTrue(AppHost.waitFor(5000) { ShadowToast.getTextOfLatestToast() == "Error in downloading file : HTTP 403 Client Error" })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun lectureScreenRecordsCompletionThatTheCurriculumThenShows() {
        val course = openCourse()
        // Waits until pixel (8, 8) of the "Further reading" completion icon has the given colour
        // value.
        fun shows(colour: Long) = assertTrue(AppHost.waitFor(5000) {
            val image = find(course.get(), "Further reading")?.findViewById<ImageView>(R.id.course_completion)?.drawable
            (image as? BitmapDrawable)?.bitmap?.getPixel(8, 8) == colour.toInt()
        })
        shows(0xff9e9e9e)
        row(course.get(), "Further reading").performClick()
        val intent = AppHost.startedIntent()!!
        // The course is paused while the lecture screen runs, so its resume later makes it show
        // the new state.
        course.pause()
        passLogin(AppHost.start(intent), "${Tools.baseUrl}/mod/page/view.php?id=210", "Further reading")
        // Waits until the app's Retrofit OkHttp client has no running calls, so any completion
        // request from the lecture screen has finished before the course resumes.
        val calls = (TalribexApiService.retrofit.callFactory() as OkHttpClient).dispatcher()
        assertTrue(AppHost.waitFor(5000) { calls.runningCallsCount() == 0 })
        course.resume()
        // After the lecture was viewed, the same row's icon pixel changes from the first colour
        // value to this one.
        shows(0xff2ea043)
    }
}
