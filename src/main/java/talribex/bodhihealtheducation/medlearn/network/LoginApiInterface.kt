/*
 * Declares a form-encoded POST of four fields that returns the raw response body.
 */
package talribex.bodhihealtheducation.medlearn.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginApiInterface {

    /**
     * Field parameters need FormUrlEncoded, and each value is URL-encoded into the request body.
     */
    @FormUrlEncoded
    @POST("/login/token.php")
    fun fetchUserDetails(
        @Field("username") userName: String,
        @Field("password") password: String,
        @Field("service") service: String,
        @Field("imei") imei: String
    ): Call<ResponseBody>

}
