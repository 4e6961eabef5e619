/*
 * Declares a GET whose JSON array is parsed into MyCourses items and awaited as a Deferred.
 */
package talribex.bodhihealtheducation.medlearn.network

import talribex.bodhihealtheducation.medlearn.network.models.MyCourses
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface MyCoursesApiInterface {

    /**
     * The leading slash resolves from the host root, and HTTP error codes still arrive as a
     * Response.
     */
    @GET("/webservice/rest/server.php")
    fun fetchMyCourses(@Query("wstoken") wstoken: String, @Query("wsfunction") wsfunction: String, @Query("moodlewsrestformat") moodlewsrestformat: String): Deferred<Response<List<MyCourses.MyCoursesItem>>>

}
