/*
 * Runs a two-step password reset screen. An email is posted to the forgot-password API with an
 * OTP-generation action. If the server reports that the account exists, the screen locks the email
 * field and shows the OTP input and verify button. The entered OTP is then passed to
 * UpdatePasswordActivity, together with the email the server returned, and that activity replaces
 * this screen. The email can be submitted from the keyboard done action, the send button or the
 * resend text; the OTP from its done action or the verify button.
 */
package talribex.bodhihealtheducation.medlearn.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.extensions.onDone
import talribex.bodhihealtheducation.medlearn.extensions.setColorOfSubstring
import talribex.bodhihealtheducation.medlearn.network.TalribexApiService
import talribex.bodhihealtheducation.medlearn.network.models.ForgotPasswordModel
import talribex.bodhihealtheducation.medlearn.network.models.ForgotPasswordRequest
import kotlinx.android.synthetic.main.activity_forgot_password.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ForgotPasswordActivity : AppCompatActivity() {
 /**
  * Email returned by the server for a known account. It stays empty until the success branch in
  * sendEmail sets it, and checkOtpValidation forwards whatever it holds.
  */
 var responseEmail: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_forgot_password)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // Full-screen window
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        }




        imgBack.setOnClickListener  {

            finish()

        }

        etEmail.onDone {

            checkEmailValidation()

        }

        btnSendEmail.setOnClickListener {

            checkEmailValidation()

        }
        // The resend text appears only after a successful request, and it repeats the same email
        // request.
        tvSendOtp.setOnClickListener {

            checkEmailValidation()

        }




        etOTP.onDone {
            checkOtpValidation()
        }

        btnVerifyOTP.setOnClickListener {
            checkOtpValidation()
        }

    }

    private fun checkEmailValidation() {

        // Only the trimmed text is tested, so whitespace-only input counts as empty, but the
        // untrimmed text is what gets sent.
        if (etEmail.text.toString().trim().isEmpty()){

            etEmail.error = "Email Required"

        } else {

            sendEmail(etEmail.text.toString())
        }
    }


    private fun checkOtpValidation() {
        val otpValue = etOTP.text.toString().trim()
        if (otpValue.isEmpty()){

            etOTP.error ="OTP Required"

        } else {

            // The OTP is not checked here; it is forwarded with the email to the next screen, and
            // finish() removes this screen from the back stack.
            val intent = Intent(
                this@ForgotPasswordActivity,
                UpdatePasswordActivity::class.java
            )
            intent.putExtra("email", responseEmail)
            intent.putExtra("otp", otpValue)
            startActivity(intent)
            finish()
        }
    }

    private fun sendEmail(email : String) {

        try {
            val request = ForgotPasswordRequest(
                "forget_password_generate_email_otp",
                email
            )
            TalribexApiService.forgotPasswordAPI.forgotPassword(request).enqueue(object :
                Callback<ForgotPasswordModel> {
                override fun onFailure(call: Call<ForgotPasswordModel>, t: Throwable) {


                    Toast.makeText(applicationContext, getString(R.string.alt_msg_server_error), Toast.LENGTH_LONG).show()

                }

                override fun onResponse(
                    call: Call<ForgotPasswordModel>,
                    response: Response<ForgotPasswordModel>
                ) {
                    // A null body, as with a non-2xx status, is wrapped in HttpException and
                    // routed into onFailure, so it shows the same server-error toast as a
                    // transport failure.
                    val responseBody = response.body() ?: return onFailure(call, HttpException(response))
                    // When exist is 1, the screen switches to OTP mode: the email field is locked,
                    // the send button gives way to the resend text with its resend label coloured,
                    // and the OTP field and verify button appear.
                    if (responseBody.user.exist==1){
                        etEmail.isEnabled = false
                        btnSendEmail.visibility = View.GONE
                        tvSendOtp.visibility = View.VISIBLE
                        tvSendOtp.setColorOfSubstring(getString(R.string.lbl_resend), R.color.colorAccent, true)
                        inputOtp.visibility = View.VISIBLE
                        btnVerifyOTP.visibility = View.VISIBLE
                        responseEmail = responseBody.insert.email

                    }else{
                        Toast.makeText(applicationContext, getString(R.string.alt_msg_email_not_Exist), Toast.LENGTH_LONG).show()
                    }
                }
            })


        } catch (e: java.lang.Exception) {
            // Only exceptions thrown while building or enqueuing the request land here; network
            // errors arrive asynchronously in onFailure.
            e.printStackTrace()
        }
    }
}
