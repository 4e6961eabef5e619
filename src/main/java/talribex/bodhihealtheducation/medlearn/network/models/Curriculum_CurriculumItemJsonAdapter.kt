/*
 * Converts one curriculum item to and from JSON with Moshi. The constructor gets one shared
 * adapter per value type from the Moshi instance, and both directions send every field through
 * them. Reading matches keys against a fixed name table, gathers values into locals and builds the
 * item at the end. Writing emits all eight keys in table order.
 */
package talribex.bodhihealtheducation.medlearn.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class Curriculum_CurriculumItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Curriculum.CurriculumItem>() {
    /**
     * selectName returns a key's position in this table, so the order must match the when branches
     * in fromJson. For example, "pid" yields 5 and is stored in pid.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("datetime", "id",
            "indexid", "modules", "name", "pid", "summary", "visible")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "datetime")

    /**
     * javaObjectType gives the boxed Integer, so a JSON null can become a Kotlin null. This one
     * adapter serves id, indexid and visible.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "id")

    private val nullableListOfNullableModuleAdapter: JsonAdapter<List<Curriculum.CurriculumItem.Module?>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            Curriculum.CurriculumItem.Module::class.java), emptySet(), "modules")

    override fun toString(): String = "GeneratedJsonAdapter(Curriculum.CurriculumItem)"

    override fun fromJson(reader: JsonReader): Curriculum.CurriculumItem {
        var datetime: String? = null
        var id: Int? = null
        var indexid: Int? = null
        var modules: List<Curriculum.CurriculumItem.Module?>? = null
        var name: String? = null
        var pid: String? = null
        var summary: String? = null
        var visible: Int? = null
        reader.beginObject()
        // A key that appears twice overwrites the earlier value, so the last one wins. Keys that
        // never appear leave their locals null.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> datetime = nullableStringAdapter.fromJson(reader)
                1 -> id = nullableIntAdapter.fromJson(reader)
                2 -> indexid = nullableIntAdapter.fromJson(reader)
                3 -> modules = nullableListOfNullableModuleAdapter.fromJson(reader)
                4 -> name = nullableStringAdapter.fromJson(reader)
                5 -> pid = nullableStringAdapter.fromJson(reader)
                6 -> summary = nullableStringAdapter.fromJson(reader)
                7 -> visible = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped as well, or the next hasNext and selectName would
                    // treat it as a name. With {"id":3,"extra":true}, extra is dropped and id
                    // becomes 3.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Curriculum.CurriculumItem(
            datetime = datetime,
            id = id,
            indexid = indexid,
            modules = modules,
            name = name,
            pid = pid,
            summary = summary,
            visible = visible
        )
    }

    override fun toJson(writer: JsonWriter, value: Curriculum.CurriculumItem?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its value is null. Whether those null entries reach the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("datetime")
        nullableStringAdapter.toJson(writer, value.datetime)
        writer.name("id")
        nullableIntAdapter.toJson(writer, value.id)
        writer.name("indexid")
        nullableIntAdapter.toJson(writer, value.indexid)
        writer.name("modules")
        nullableListOfNullableModuleAdapter.toJson(writer, value.modules)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("pid")
        nullableStringAdapter.toJson(writer, value.pid)
        writer.name("summary")
        nullableStringAdapter.toJson(writer, value.summary)
        writer.name("visible")
        nullableIntAdapter.toJson(writer, value.visible)
        writer.endObject()
    }
}
