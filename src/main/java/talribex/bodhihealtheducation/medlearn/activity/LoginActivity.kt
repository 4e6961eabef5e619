/*
 * Signs the user in. Once both fields pass a non-empty check, the credentials are sent to the
 * login API with two fixed extra arguments, and a JSON reply that contains a token counts as
 * success. On success, the email, full name and id are set as the Sentry user. The name, token,
 * id, login name, password and a logged-in flag are written to shared preferences, and
 * HomeActivity replaces this screen. A reply without a token shows an invalid-login toast, while
 * transport errors and empty bodies show the throwable's message.
 */
package talribex.bodhihealtheducation.medlearn.activity

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences.Editor
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.extensions.onDone
import talribex.bodhihealtheducation.medlearn.network.TalribexApiService
import talribex.bodhihealtheducation.medlearn.utils.Tools
import io.sentry.core.Sentry
import io.sentry.core.protocol.User
import kotlinx.android.synthetic.main.activity_login.*
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Full-screen window
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // The keyboard done action on the password field submits exactly like the sign-in button.
        et_password.onDone {
            checkValidation()
        }
        sign_in.setOnClickListener {
            checkValidation()
        }
        forgot_password.setOnClickListener {
            // This screen is not finished, so going back from the reset flow returns here.
            startActivity(Intent(
                this@LoginActivity,
                ForgotPasswordActivity::class.java
            ))
        }
    }

    private fun checkValidation() {
        // The keyboard is hidden before validation, so it closes even when a field turns out to be
        // empty.
        hideKeyboard(et_password)
        // Fields are checked in order, so only the first empty one gets an error and a toast;
        // whitespace-only input counts as empty.
        if (et_user_name.text.toString().trim().isEmpty()) {
            et_user_name.error = "Required"
            Toast.makeText(
                applicationContext,
                "Email Required ",
                Toast.LENGTH_SHORT
            ).show()
        } else if (et_password.text.toString().trim().isEmpty()) {
            et_password.error = "Required"
            Toast.makeText(
                applicationContext,
                "Password Required ",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // The untrimmed values are sent, so surrounding spaces reach the server.
            signin(et_user_name.text.toString(), et_password.text.toString()
            )
        }
    }

    private fun signin(userName: String, password: String) {
        // The last two arguments are the same for every sign-in; only the user name and password
        // vary.
        val call: Call<ResponseBody> =
            TalribexApiService.loginApi.fetchUserDetails(
                userName,
                password,
        "bodhiapp",
                "1234"
            )
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // The body is read once as text. A null body is turned into an HttpException and
                // handled by onFailure, which toasts its message.
                val res = response.body()?.string() ?: return onFailure(call, HttpException(response))
                val jsonResponse = JSONObject(res)
                // Success depends only on the presence of a token key; any other JSON reply is
                // treated as an invalid login.
                if (jsonResponse.has("token")) {
                    Toast.makeText(
                        this@LoginActivity,
                        "Login success!",
                        Toast.LENGTH_SHORT
                    ).show()

                    val pref = getSharedPreferences(
                        Tools.PREF_NAME,
                        Tools.PRIVATE_MODE
                    )
                    val user = User()
                    user.email = userName
                    // getString throws JSONException when a key is absent, so a reply with a token
                    // must also carry fullname and mdl_id.
                    user.username = jsonResponse.getString("fullname")
                    user.id = jsonResponse.getString("mdl_id")
                    Sentry.setUser(user)
                    val editor: Editor = pref.edit()
                    editor.putString(
                        Tools.user_name,
                        jsonResponse.getString("fullname")
                    )
                    editor.putString(
                        Tools.token,
                        jsonResponse.getString("token")
                    )
                    editor.putString(
                        Tools.mdl_id,
                        jsonResponse.getString("mdl_id")
                    )

                    editor.putString(
                        Tools.userName,
                        userName
                    )
                    editor.putString(
                        Tools.password,
                        password
                    )
                    editor.putBoolean(
                        Tools.isLogin,
                        true
                    )

                    // apply() saves in the background without waiting, so HomeActivity starts
                    // before the write is confirmed.
                    editor.apply()
                    startActivity(
                        Intent(
                            this@LoginActivity,
                            HomeActivity::class.java
                        )
                    )
                    // Finishing here means going back from HomeActivity does not return to the
                    // login screen.
                    finish()
                } else {
                    Toast.makeText(
                        this@LoginActivity,
                        "Login failed!, invalid login",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // Reached on network errors and also from onResponse when the body is null.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Toast.makeText(
                    this@LoginActivity,
                    t.message,
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * Hides the soft keyboard after a 200 ms delay posted to the main looper, using the window
     * token of the given view, which is null when the view is null.
     */
    fun hideKeyboard(view: View?) {
        val inputMethodManager =
            getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        Handler(Looper.getMainLooper()).postDelayed({ inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0) }, 200)
    }
}
