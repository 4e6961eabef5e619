/*
 * JSON model of the user's course list; subclassing ArrayList lets a JSON array of items be read
 * as this one type.
 */
package talribex.bodhihealtheducation.medlearn.network.models

import com.squareup.moshi.Json

class MyCourses : ArrayList<MyCourses.MyCoursesItem>() {
    /**
     * Only the text fields are nullable with defaults; status is the field MyCoursesViewModel
     * filters on.
     */
    data class MyCoursesItem(
        @Json(name = "courseimage")
        val courseimage: String? = "",
        @Json(name = "fullname")
        val fullname: String? = "",
        @Json(name = "id")
        val id: Int,
        @Json(name = "shortname")
        val shortname: String,
        @Json(name = "status")
        val status: Int,
        @Json(name = "summary")
        val summary: String? = ""
    )
}
