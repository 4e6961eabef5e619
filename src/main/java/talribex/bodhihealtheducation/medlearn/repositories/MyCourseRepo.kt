/*
 * Fetches the user's courses from the courses API through safeApiCall and returns them as a
 * mutable list.
 */
package talribex.bodhihealtheducation.medlearn.repositories

import talribex.bodhihealtheducation.medlearn.network.MyCoursesApiInterface
import talribex.bodhihealtheducation.medlearn.network.models.MyCourses

class MyCourseRepo(private val apiInterface: MyCoursesApiInterface) : BaseRepository() {

    suspend fun getMyCourses(wsToken: String): MutableList<MyCourses.MyCoursesItem>? {
        return try {
            safeApiCall(
                call = { apiInterface.fetchMyCourses(wsToken, "bodhiappws_get_all_courses", "json").await() },
                error = "Error fetching list"
            )?.toMutableList()
        } catch (e: Exception) {
            mutableListOf()
        }
    }
}
