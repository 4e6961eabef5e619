/*
 * Reads and writes Curriculum.CurriculumItem.Module as JSON with Moshi, mapping thirteen keys to
 * its properties. fromJson gathers each recognised key into a local and marks which keys appeared
 * in a bit mask. It then builds the object through a reflected constructor that fills the absent
 * ones with the class's defaults. toJson emits all thirteen keys in a fixed order. The constructor
 * is looked up on first use and cached in a field shared by all calls.
 */
package talribex.bodhihealtheducation.medlearn.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Curriculum_CurriculumItem_ModuleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Curriculum.CurriculumItem.Module>() {
  /**
   * The index of each name here is what selectName returns, so this order must match the when
   * branches in fromJson: 0 is available and 12 is visible.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("available", "availableinfo", "completionimage", "completioninfo",
      "contenttype", "fileurl_log", "id", "name", "ques_count", "subindexid", "timelimit", "url",
      "visible")

  /**
   * One adapter serves all five Int properties and the next one all eight String properties; both
   * accept JSON null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "available")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "availableinfo")

  /**
   * Filled lazily in fromJson; if two threads race, each does the same lookup, so either stored
   * result works.
   */
  @Volatile
  private var constructorRef: Constructor<Curriculum.CurriculumItem.Module>? = null

  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("Curriculum.CurriculumItem.Module").append(')')
  }

  override fun fromJson(reader: JsonReader): Curriculum.CurriculumItem.Module {
    var available: Int? = null
    var availableinfo: String? = null
    var completionimage: String? = null
    var completioninfo: String? = null
    var contenttype: Int? = null
    var fileurl_log: String? = null
    var id: Int? = null
    var name: String? = null
    var ques_count: String? = null
    var subindexid: Int? = null
    var timelimit: Int? = null
    var url: String? = null
    var visible: String? = null
    // Starts with all bits set, and reading key n clears bit n. Example: a body holding only id
    // and name clears bits 6 and 7, giving 0xffffff3f, so the constructor uses defaults for the
    // other eleven. A key that is present with value null still clears its bit, so null is passed
    // instead of the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            available = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
            availableinfo = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
            completionimage = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
            completioninfo = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
            contenttype = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
            fileurl_log = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
            id = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
            name = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
            ques_count = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
            subindexid = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
            timelimit = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
            url = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
            visible = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffefff.toInt()
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            // skipValue is needed as well, so the reader moves past the unknown value before
            // reading the next name.
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reads the volatile field once, so the null check and the later use see the same value.
    val localConstructorRef = this.constructorRef
    val constructorRef =
        run {
            if (localConstructorRef == null) {
                // Looks up the constructor that takes the thirteen properties plus an int mask and
                // the default marker; set bits in the mask make it use the declared default for
                // that parameter.
                return@run Curriculum.CurriculumItem.Module::class.java.getDeclaredConstructor(Int::class.javaObjectType, String::class.java, String::class.java, String::class.java, Int::class.javaObjectType, String::class.java, Int::class.javaObjectType, String::class.java, String::class.java, Int::class.javaObjectType, Int::class.javaObjectType, String::class.java, String::class.java, kotlin.Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            }
            return@run localConstructorRef
        }
    // The trailing null fills the marker slot, whose type only selects this constructor.
    @Suppress("UNCHECKED_CAST", "RECEIVER_NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    return constructorRef.newInstance(
        available,
        availableinfo,
        completionimage,
        completioninfo,
        contenttype,
        fileurl_log,
        id,
        name,
        ques_count,
        subindexid,
        timelimit,
        url,
        visible,
        mask0,
        null
    )
  }

  /**
   * Writes every key even when its property is null; whether such a key shows up depends on the
   * writer's serializeNulls setting. The fileurl_log and ques_count keys take their values from
   * fileurlLog and quesCount.
   */
  override fun toJson(writer: JsonWriter, value: Curriculum.CurriculumItem.Module?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("available")
    nullableIntAdapter.toJson(writer, value.available)
    writer.name("availableinfo")
    nullableStringAdapter.toJson(writer, value.availableinfo)
    writer.name("completionimage")
    nullableStringAdapter.toJson(writer, value.completionimage)
    writer.name("completioninfo")
    nullableStringAdapter.toJson(writer, value.completioninfo)
    writer.name("contenttype")
    nullableIntAdapter.toJson(writer, value.contenttype)
    writer.name("fileurl_log")
    nullableStringAdapter.toJson(writer, value.fileurlLog)
    writer.name("id")
    nullableIntAdapter.toJson(writer, value.id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("ques_count")
    nullableStringAdapter.toJson(writer, value.quesCount)
    writer.name("subindexid")
    nullableIntAdapter.toJson(writer, value.subindexid)
    writer.name("timelimit")
    nullableIntAdapter.toJson(writer, value.timelimit)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value.url)
    writer.name("visible")
    nullableStringAdapter.toJson(writer, value.visible)
    writer.endObject()
  }
}
