/*
 * Last step of an email password reset: it takes the email and otp passed in the intent, checks
 * the new password and its confirmation, then sends all three to the reset endpoint. The update
 * button and the confirm field's onDone both run the same validation. A reply whose user.exist is
 * 1 closes the screen with a success message. Any other exist value shows an OTP mismatch, and a
 * missing body or a network error shows a server error.
 */
package talribex.bodhihealtheducation.medlearn.activity

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView

import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.extensions.isValidStrongPassword
import talribex.bodhihealtheducation.medlearn.extensions.onDone
import talribex.bodhihealtheducation.medlearn.network.TalribexApiService
import talribex.bodhihealtheducation.medlearn.network.models.ForgotPasswordModel
import talribex.bodhihealtheducation.medlearn.network.models.ForgotPasswordRequest

import com.google.android.material.textfield.TextInputEditText

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class UpdatePasswordActivity : AppCompatActivity() {
    var emailId = ""
    var otp = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_password)

        // Both extras are required: a missing extra is null, the cast to String then throws, and
        // onCreate never finishes.
        emailId = intent.getStringExtra("email") as String
        otp = intent.getStringExtra("otp") as String

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        val imgBack = findViewById<AppCompatImageView>(R.id.imgBack)
        imgBack.setOnClickListener {
            finish()
        }

        val etConfirmPassword = findViewById<TextInputEditText>(R.id.etConfirmPassword)
        // This wires the same checkValidation that the update button uses, so both paths run
        // identical checks.
        etConfirmPassword.onDone { checkValidation() }

        val btnUpdate = findViewById<AppCompatButton>(R.id.btnUpdate)
        btnUpdate.setOnClickListener {
            checkValidation()
        }
    }

    private fun checkValidation() {

        val etNewPassword = findViewById<TextInputEditText>(R.id.etNewPassword)
        // The compared and sent values have leading and trailing spaces removed, while
        // isValidStrongPassword is called on the field itself.
        val newPassword = etNewPassword.text.toString().trim()

        val etConfirmPassword = findViewById<TextInputEditText>(R.id.etConfirmPassword)
        val confirmPassword = etConfirmPassword.text.toString().trim()

        if (!etNewPassword.isValidStrongPassword()) {
            return
        }

        if (!etConfirmPassword.isValidStrongPassword()) {
            return
        }

        // For example, "Abc@1234" against "Abc@1235" puts an error on the confirm field, and no
        // request is sent.
        if (newPassword != confirmPassword) {
            etConfirmPassword.error = "Confirm Password not matched"
            return
        }
        updatePassword(emailId, otp, newPassword)
    }

    private fun updatePassword(
        emailId: String,
        otp: String,
        newPassword: String,
    ) {
        val request = ForgotPasswordRequest()
        // The endpoint name travels inside the request body, alongside the email, otp and new
        // password.
        request.ws_end_point = "forget_password_update_email_otp"
        request.email = emailId
        request.otp = otp
        request.new_password = newPassword

        TalribexApiService.forgotPasswordAPI.forgotPassword(request)
            .enqueue(object : Callback<ForgotPasswordModel> {
                override fun onResponse(
                    call: Call<ForgotPasswordModel>,
                    response: Response<ForgotPasswordModel>,
                ) {
                    // Success only when user.exist is 1; any other value means the site refused
                    // the otp. An error status counts as a failed request.
                    val user = response.body()?.user ?: return onFailure(call, HttpException(response))
                    if (user.exist == 1) {

                        Toast.makeText(
                            applicationContext,
                            getString(R.string.alt_msg_password_updated),
                            Toast.LENGTH_LONG
                        ).show()

                        // Finishing returns to the previous screen in the back stack.
                        finish()
                    } else {
                        // The screen stays open, but any retry resends the same otp taken from the
                        // intent, so only the password can change.
                        Toast.makeText(applicationContext, "OTP does not match", Toast.LENGTH_LONG).show()
                    }
                }

                // The throwable is not inspected; every failure shows the same generic server
                // error message.
                override fun onFailure(call: Call<ForgotPasswordModel>, t: Throwable) {

                    Toast.makeText(
                        applicationContext,
                        getString(R.string.alt_msg_server_error),
                        Toast.LENGTH_LONG
                    ).show()

                }

            })

    }

}
