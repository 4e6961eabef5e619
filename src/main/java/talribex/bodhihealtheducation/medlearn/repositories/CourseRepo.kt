/*
 * Fetches the course catalogue by calling the web-service function bodhiappws_get_courses in JSON
 * format; any failure yields null through safeApiCall.
 */
package talribex.bodhihealtheducation.medlearn.repositories

import talribex.bodhihealtheducation.medlearn.network.CoursesApiInterface
import talribex.bodhihealtheducation.medlearn.network.models.Courses

class CourseRepo(private val apiInterface: CoursesApiInterface) : BaseRepository() {

    suspend fun getCourses(wsToken: String): List<Courses.CoursesItem>? {
        return safeApiCall(
            call = { apiInterface.fetchCourses(wsToken, "bodhiappws_get_courses", "json").await() },
            error = "Error fetching courses"
        )
    }
}
