/*
 * Models a curriculum response as a list of items, each with its own fields and a list of modules,
 * mapped from JSON keys by Moshi. Every property is nullable and defaults to null, so a key that
 * is absent or sent as null leaves that property null rather than failing.
 */
package talribex.bodhihealtheducation.medlearn.network.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

class Curriculum : ArrayList<Curriculum.CurriculumItem>(){
    /**
     * Moshi converts this type through Curriculum_CurriculumItemJsonAdapter, whose name table and
     * constructor call list these same keys. A renamed key or a new property must be changed there
     * too.
     */
    @JsonClass(generateAdapter = true)
    data class CurriculumItem(
        @Json(name = "datetime") val datetime: String? = null,
        @Json(name = "id") val id: Int? = null,
        @Json(name = "indexid") val indexid: Int? = null,
        @Json(name = "modules") val modules: List<Module?>? = null,
        @Json(name = "name") val name: String? = null,
        @Json(name = "pid") val pid: String? = null,
        @Json(name = "summary") val summary: String? = null,
        @Json(name = "visible") val visible: Int? = null
    ){
        @JsonClass(generateAdapter = true)
        data class Module(
            @Json(name = "available") val available: Int? = null,
            @Json(name = "availableinfo") val availableinfo: String? = null,
            @Json(name = "completionimage") val completionimage: String? = null,
            @Json(name = "completioninfo") val completioninfo: String? = null,
            @Json(name = "contenttype") val contenttype: Int? = null,
            @Json(name = "fileurl_log") val fileurlLog: String? = null,
            @Json(name = "id") val id: Int? = null,
            @Json(name = "name") val name: String? = null,
            @Json(name = "ques_count") val quesCount: String? = null,
            @Json(name = "subindexid") val subindexid: Int? = null,
            @Json(name = "timelimit") val timelimit: Int? = null,
            @Json(name = "url") val url: String? = null,
            @Json(name = "visible") val visible: String? = null
        )
    }
}
