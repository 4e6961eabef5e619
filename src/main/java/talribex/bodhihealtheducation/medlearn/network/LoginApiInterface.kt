package talribex.bodhihealtheducation.medlearn.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface LoginApiInterface {

    @GET("/login/token.php")
    fun fetchUserDetails(
        @Query("username") userName: String,
        @Query("password") password: String,
        @Query("service") service: String,
        @Query("imei") imei: String
    ): Call<ResponseBody>

}
