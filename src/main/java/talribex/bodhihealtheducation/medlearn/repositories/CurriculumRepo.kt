/*
 * Fetches one course's curriculum through the web-service function bodhiappws_get_curriculum in
 * JSON format, keyed by the course id passed as text; failures yield null via safeApiCall.
 */
package talribex.bodhihealtheducation.medlearn.repositories

import talribex.bodhihealtheducation.medlearn.network.CurriculumApiInterface
import talribex.bodhihealtheducation.medlearn.network.models.Curriculum

class CurriculumRepo(private val apiInterface: CurriculumApiInterface) : BaseRepository() {

    suspend fun getCurriculum(wsToken: String, courseId: String): List<Curriculum.CurriculumItem>? {
        return safeApiCall(
            call = { apiInterface.fetchCurriculum(wsToken, "bodhiappws_get_curriculum", "json", courseId).await() },
            error = "Error fetching curriculum"
        )
    }
}
