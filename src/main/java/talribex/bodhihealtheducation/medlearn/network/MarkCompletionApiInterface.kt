/*
 * Declares a GET that sends three ids and a type as query parameters and returns the raw body.
 */
package talribex.bodhihealtheducation.medlearn.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface MarkCompletionApiInterface {

    /**
     * The leading slash resolves this path from the host root, not under the base URL's path.
     */
    @GET("/activity_completion_from_app.php")
    fun markComplete(
        @Query("topic_id") topic_id: String,
        @Query("course_id") course_id: String,
        @Query("user_id") user_id: String,
        @Query("type") type: String
    ): Call<ResponseBody>

}
