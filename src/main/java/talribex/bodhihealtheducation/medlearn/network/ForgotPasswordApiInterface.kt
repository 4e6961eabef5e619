/*
 * Declares a POST that sends a ForgotPasswordRequest as a JSON body and parses the reply into a
 * ForgotPasswordModel.
 */
package talribex.bodhihealtheducation.medlearn.network

import talribex.bodhihealtheducation.medlearn.network.models.ForgotPasswordModel
import talribex.bodhihealtheducation.medlearn.network.models.ForgotPasswordRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ForgotPasswordApiInterface {

    /**
     * With no leading slash, this path is resolved relative to the base URL.
     */
    @POST("signup_webservice/forget_password.php")
    fun forgotPassword(@Body request: ForgotPasswordRequest): Call<ForgotPasswordModel>

}
