/*
 * Retrofit description of the curriculum request: a GET to the server endpoint with token,
 * function, format and course id as query parameters; CurriculumRepo awaits the Deferred.
 */
package talribex.bodhihealtheducation.medlearn.network

import talribex.bodhihealtheducation.medlearn.network.models.Curriculum
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface CurriculumApiInterface {

    @GET("/webservice/rest/server.php")
    fun fetchCurriculum(@Query("wstoken") wstoken: String, @Query("wsfunction") wsfunction: String, @Query("moodlewsrestformat") moodlewsrestformat: String, @Query("courseid") courseid: String):
            Deferred<Response<List<Curriculum.CurriculumItem>>>

}
