/*
 * Declares a GET request whose raw response body callers parse themselves.
 */
package talribex.bodhihealtheducation.medlearn.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET

interface AppVersionCheckApiInterface {

    @GET("check_app_version.php")
    fun fetchAppDetails(): Call<ResponseBody>

}
