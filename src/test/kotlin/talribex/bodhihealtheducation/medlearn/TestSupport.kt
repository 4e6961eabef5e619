/*
 * Shared sign-in for the curriculum tests: it logs in through LoginActivity, skipping the splash,
 * and returns whatever screen the login starts.
 */
package talribex.bodhihealtheducation.medlearn

import android.app.Activity
import android.view.View
import android.widget.EditText
import org.robolectric.Robolectric
import talribex.bodhihealtheducation.medlearn.activity.LoginActivity

/**
 * The defaults are the account the site accepts. The startedIntent()!! throws if the login starts
 * no screen, for example with wrong credentials.
 */
fun signIn(username: String = "asha", password: String = "Asha@2024"): Activity {
    AppHost.connect()
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.et_user_name).setText(username)
    login.findViewById<EditText>(R.id.et_password).setText(password)
    login.findViewById<View>(R.id.sign_in).performClick()
    return AppHost.start(AppHost.startedIntent()!!)
}
