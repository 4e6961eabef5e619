/*
 * Drives the sign-in side of the app end to end under Robolectric: the splash version check,
 * login, forgot-password OTP, password update and the update popup. Each test builds real
 * activities, types into fields and clicks views through small extension helpers, then reads the
 * next started intent or toast through AppHost. Tests steer the outcome by changing AppHost.site
 * (its version, whether an update is forced, whether it answers, and the OTPs it mailed), and
 * restoreSite puts the first three back after every test. Results that come back later are awaited
 * with AppHost.waitFor, with a bound of 5000, rather than asserted at once.
 */
package talribex.bodhihealtheducation.medlearn

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import talribex.bodhihealtheducation.medlearn.activity.ForgotPasswordActivity
import talribex.bodhihealtheducation.medlearn.activity.HomeActivity
import talribex.bodhihealtheducation.medlearn.activity.LoginActivity
import talribex.bodhihealtheducation.medlearn.activity.SplashActivity
import talribex.bodhihealtheducation.medlearn.activity.UpdatePasswordActivity
import talribex.bodhihealtheducation.medlearn.utils.Tools
import kotlin.reflect.KClass

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * Application context, used for shared preferences, string and colour resources, and the
     * shadow's queue of started activities.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup() runs create, start and resume, which is what starts the splash's checks; callers
     * usually ignore the returned activity and read the intent it starts.
     */
    private fun launchSplash(): Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * If no intent arrives, the className is null and assertEquals fails before the !! is reached.
     * So a missing intent and an intent for the wrong screen both fail with a class-name mismatch.
     */
    private fun next(cls: KClass<*>): Intent {
        val intent = AppHost.startedIntent(5000)
        assertEquals(cls.java.name, intent?.component?.className)
        return intent!!
    }

    /**
     * Polls until the latest toast has exactly this text. The text is also the assertion message,
     * so a timeout names the toast that never came.
     */
    private fun waitToast(text: String) =
        assertTrue(text, AppHost.waitFor(5000) { ShadowToast.getTextOfLatestToast() == text })

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Returns null when the field has no error set, so comparisons against a message fail cleanly
     * instead of throwing.
     */
    private fun Activity.error(id: Int) = findViewById<TextView>(id).error?.toString()

    /**
     * Runs after every test and puts back version "1.0", no forced update and an answering site,
     * which the other tests rely on. The mailed OTP map is not reset here.
     */
    @After
    fun restoreSite() {
        AppHost.site.version = "1.0"
        AppHost.site.forceUpdate = false
        AppHost.site.available = true
    }

    /**
     * The latest dialog is read twice. If a newer dialog appears between the wait and the return,
     * the newer one is returned.
     */
    private fun popup(): AlertDialog {
        assertTrue(AppHost.waitFor(5000) { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /**
     * This only reaches LoginActivity while no isLogin flag is stored. With the flag set, next()
     * would fail because the splash goes to HomeActivity instead.
     */
    private fun openLogin(): Activity {
        AppHost.connect()
        launchSplash()
        return AppHost.start(next(LoginActivity::class))
    }

    private fun Activity.signIn(user: String, password: String) {
        type(R.id.et_user_name, user)
        type(R.id.et_password, password)
        click(R.id.sign_in)
    }

    /**
     * Returns right after clicking send, before any answer has arrived. Callers must wait, for
     * example with otpShown or waitToast, before asserting the reply.
     */
    private fun forgotScreen(email: String): ForgotPasswordActivity {
        openLogin().click(R.id.forgot_password)
        val forgot = AppHost.start(next(ForgotPasswordActivity::class)) as ForgotPasswordActivity
        forgot.type(R.id.etEmail, email)
        forgot.click(R.id.btnSendEmail)
        return forgot
    }

    private fun otpShown(forgot: Activity) = assertTrue(AppHost.waitFor(5000) {
        forgot.findViewById<View>(R.id.inputOtp).visibility == View.VISIBLE
    })

    @Test
    fun splashOpensLoginOrHomeWhenVersionsMatch() {
        AppHost.connect()
        launchSplash()
        next(LoginActivity::class)
        // commit() writes synchronously, so the second splash launch already sees isLogin and
        // routes to HomeActivity.
        app.getSharedPreferences(Tools.PREF_NAME, Tools.PRIVATE_MODE).edit().putBoolean(Tools.isLogin, true).commit()
        launchSplash()
        next(HomeActivity::class)
    }

    @Test
    fun signInStoresTheUserAndOpensHome() {
        val login = openLogin()
        login.signIn("asha", "Asha@2024")
        next(HomeActivity::class)
        val prefs = app.getSharedPreferences(Tools.PREF_NAME, Tools.PRIVATE_MODE)
        // All four stored strings are checked in one list so a failure shows every value. The
        // token is only checked to be non-empty, since its value comes from the site.
        assertEquals(
            listOf("Asha Rao", "2", "asha", "Asha@2024"),
            listOf(Tools.user_name, Tools.mdl_id, Tools.userName, Tools.password).map { prefs.getString(it, null) })
        assertTrue(prefs.getString(Tools.token, "")!!.isNotEmpty())
        assertTrue(prefs.getBoolean(Tools.isLogin, false))
        assertTrue(login.isFinishing)
    }

    @Test
    fun signInRejectsEmptyFieldsAndWrongPassword() {
        val login = openLogin()
        // A single space counts as empty: the user field gets "Required" and a toast is shown, and
        // no request is expected.
        login.signIn(" ", "Asha@2024")
        assertEquals("Required", login.error(R.id.et_user_name))
        assertEquals("Email Required ", ShadowToast.getTextOfLatestToast())
        login.signIn("asha", " ")
        assertEquals("Required", login.error(R.id.et_password))
        assertEquals("Password Required ", ShadowToast.getTextOfLatestToast())
        // Only the case of the first letter differs from the accepted password, so the site
        // refuses it and the failure toast comes back later.
        login.signIn("asha", "asha@2024")
        waitToast("Login failed!, invalid login")
        // Three toasts: the two "Required" toasts plus the login failure. A further toast here
        // would mean the empty-field checks also contacted the site.
        assertEquals(3, ShadowToast.shownToastCount())
        // With the site down, the server error text reaches the toast, and no screen is started.
        AppHost.site.available = false
        login.signIn("asha", "Asha@2024")
        waitToast("HTTP 503 Server Error")
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun forgotPasswordMailsTheOtpThatTheSiteChecks() {
        // An empty email sets the field error and nothing else is expected to happen.
        val forgot = forgotScreen("")
        assertEquals("Email Required", forgot.error(R.id.etEmail))
        forgot.type(R.id.etEmail, "nobody@example.com")
        forgot.click(R.id.btnSendEmail)
        waitToast(app.getString(R.string.alt_msg_email_not_Exist))
        forgot.type(R.id.etEmail, "meera@example.com")
        forgot.click(R.id.btnSendEmail)
        // A known address makes the OTP input appear, locks the email field and shows the verify
        // button and the resend link.
        otpShown(forgot)
        assertFalse(forgot.findViewById<View>(R.id.etEmail).isEnabled)
        assertEquals(View.VISIBLE, forgot.findViewById<View>(R.id.btnVerifyOTP).visibility)
        val resend = forgot.findViewById<TextView>(R.id.tvSendOtp)
        assertEquals(View.VISIBLE, resend.visibility)
        val text = resend.text as Spanned
        // single() also asserts that the resend text carries exactly one colour span, and that
        // span must cover exactly the lbl_resend text.
        val span = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        assertEquals(app.getColor(R.color.colorAccent), span.foregroundColor)
        assertEquals(app.getString(R.string.lbl_resend), text.substring(text.getSpanStart(span), text.getSpanEnd(span)))
        // The site mailed a six-character code to that address. The next test types this same code
        // to get past verification.
        assertEquals(6, AppHost.site.mailed["meera@example.com"]!!.length)
        AppHost.site.available = false
        forgot.click(R.id.tvSendOtp)
        waitToast(app.getString(R.string.alt_msg_server_error))
        // The site is still down and "1234567" has seven digits, not the mailed six. Verify still
        // opens UpdatePasswordActivity with the email and code as extras, so the code itself is
        // only judged on the update screen.
        forgot.type(R.id.etOTP, "1234567")
        forgot.click(R.id.btnVerifyOTP)
        val update = next(UpdatePasswordActivity::class)
        assertEquals("meera@example.com", update.getStringExtra("email"))
        assertEquals("1234567", update.getStringExtra("otp"))
        assertTrue(forgot.isFinishing)
    }

    @Test
    fun updatePasswordChangesTheSignIn() {
        val forgot = forgotScreen("meera@example.com")
        otpShown(forgot)
        val otp = AppHost.site.mailed["meera@example.com"]!!
        forgot.type(R.id.etOTP, otp)
        forgot.click(R.id.btnVerifyOTP)
        val intent = next(UpdatePasswordActivity::class)
        val update = AppHost.start(intent)
        // Local helper that fills both password fields and presses update. It defaults to the
        // screen started with the real OTP.
        fun submit(password: String, confirm: String, screen: Activity = update) {
            screen.type(R.id.etNewPassword, password)
            screen.type(R.id.etConfirmPassword, confirm)
            screen.click(R.id.btnUpdate)
        }
        // All lower case fails the strong-password rule, so the error comes from
        // validation_password and the site is not needed.
        submit("meera#2025", "meera#2025")
        assertEquals(app.getString(R.string.validation_password), update.error(R.id.etNewPassword))
        submit("Meera#2025", "Meera#2026")
        assertEquals("Confirm Password not matched", update.error(R.id.etConfirmPassword))
        // Copies the intent with an OTP that surely differs from the mailed one. If the mailed
        // code were 000000 it sends 000001, otherwise 000000.
        val wrongOtp = AppHost.start(Intent(intent).putExtra("otp", if (otp == "000000") "000001" else "000000"))
        submit("Meera#2025", "Meera#2025", wrongOtp)
        waitToast("OTP does not match")
        AppHost.site.available = false
        submit("Meera#2025", "Meera#2025")
        waitToast(app.getString(R.string.alt_msg_server_error))
        // A failed update keeps both screens open; only the successful update at the next step
        // finishes the screen.
        assertFalse(update.isFinishing || wrongOtp.isFinishing)
        AppHost.site.available = true
        submit("Meera#2025", "Meera#2025")
        waitToast(app.getString(R.string.alt_msg_password_updated))
        assertTrue(update.isFinishing)
        // The old password is now refused and the new one reaches HomeActivity. This proves the
        // update changed the password that the site checks at sign-in.
        openLogin().signIn("meera", "Meera@2024")
        waitToast("Login failed!, invalid login")
        openLogin().signIn("meera", "Meera#2025")
        next(HomeActivity::class)
    }

    @Test
    fun otherSiteVersionShowsTheUpdatePopup() {
        AppHost.connect()
        // Version "1.1" differs from the "1.0" that restoreSite sets, which makes the splash show
        // the update popup instead of moving on.
        AppHost.site.version = "1.1"
        AppHost.site.forceUpdate = true
        launchSplash()
        val forced = popup()
        assertEquals(AppHost.site.message, forced.findViewById<TextView>(R.id.summary_text).text.toString())
        val close = forced.findViewById<View>(R.id.cancel_button)
        // In a forced update the close button is both hidden and disabled, so the popup cannot be
        // left except through submit.
        assertEquals(View.INVISIBLE, close.visibility)
        assertFalse(close.isEnabled)
        // Submit starts a view intent whose data is the app's store page, built from the package
        // name.
        forced.findViewById<View>(R.id.btnSubmit).performClick()
        val store = AppHost.startedIntent(5000)
        assertEquals("https://play.google.com/store/apps/details?id=talribex.bodhihealtheducation.medlearn", store?.dataString)
        AppHost.site.forceUpdate = false
        launchSplash()
        val optional = popup()
        // The second launch must build its own popup, not reuse the forced one.
        assertNotSame(forced, optional)
        val cancel = optional.findViewById<View>(R.id.cancel_button)
        assertEquals(View.VISIBLE, cancel.visibility)
        assertTrue(cancel.isEnabled)
        // Cancel on an optional update dismisses the popup and lets the splash continue to
        // LoginActivity.
        cancel.performClick()
        assertFalse(optional.isShowing)
        next(LoginActivity::class)
    }

    @Test
    fun offlineAndVersionlessAnswersStopTheSplash() {
        // connect(false) makes the splash report no connection with a toast and then a retry
        // popup.
        AppHost.connect(false)
        launchSplash()
        assertEquals("No internet...", ShadowToast.getTextOfLatestToast())
        val first = popup()
        // Retrying while still offline dismisses the first popup and shows a new one instead of
        // reusing it.
        first.findViewById<View>(R.id.btnSubmit).performClick()
        val second = popup()
        assertNotSame(first, second)
        assertFalse(first.isShowing)
        AppHost.connect()
        second.findViewById<View>(R.id.btnSubmit).performClick()
        next(LoginActivity::class)
        // A site answer without a version stops the splash with a failure toast instead of routing
        // anywhere.
        AppHost.site.version = null
        launchSplash()
        waitToast("Version check failed!")
        // Clears the earlier toast so the next waitToast can only pass on a new toast from the
        // unavailable site.
        ShadowToast.reset()
        AppHost.site.available = false
        launchSplash()
        waitToast("Version check failed!")
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
