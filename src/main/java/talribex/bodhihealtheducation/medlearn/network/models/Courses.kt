/*
 * Models a JSON response as a top-level array whose items each wrap a list of course records under
 * the key course.
 */
package talribex.bodhihealtheducation.medlearn.network.models

import com.squareup.moshi.Json

/**
 * Extends ArrayList, so the whole response is itself a list of items.
 */
class Courses : ArrayList<Courses.CoursesItem>(){
    data class CoursesItem(
        @Json(name = "course")
        val course: List<Course>
    ) {
        /**
         * Nullable strings default to empty when their key is absent, while the Int fields and
         * summaryvideo have no default, so each record must carry them.
         */
        data class Course(
            @Json(name = "categoryid")
            val categoryid: Int,
            @Json(name = "categoryname")
            val categoryname: String? = "",
            @Json(name = "courseimage")
            val courseimage: String? = "",
            @Json(name = "fullname")
            val fullname: String? = "",
            @Json(name = "id")
            val id: Int,
            @Json(name = "self")
            val self: Int,
            @Json(name = "shortname")
            val shortname: String? = "",
            @Json(name = "status")
            val status: Int,
            @Json(name = "summary")
            val summary: String? = "",
            @Json(name = "summaryvideo")
            val summaryvideo: String
        )
    }
}
