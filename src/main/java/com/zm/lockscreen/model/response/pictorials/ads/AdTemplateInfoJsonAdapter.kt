/*
 * Reads and writes AdTemplateInfo as a JSON object of six integers with Moshi, all through one Int
 * adapter. fromJson accepts names in any order, skips unknown ones and throws on an explicit null.
 * After the object ends, it throws for any of the six that never appeared, since none has a
 * default. toJson writes them in declaration order and rejects a null value.
 */
package com.zm.lockscreen.model.response.pictorials.ads

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AdTemplateInfoJsonAdapter(moshi: Moshi) : JsonAdapter<AdTemplateInfo>() {
  /**
   * The order here must match the when indices 0 to 5 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("bgW", "bgH", "adW", "adH",
      "left", "top")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "bgW")

  override fun fromJson(reader: JsonReader): AdTemplateInfo {
    // Null means not yet seen; a repeated name keeps its last value.
    var bgW: Int? = null
    var bgH: Int? = null
    var adW: Int? = null
    var adH: Int? = null
    var left: Int? = null
    var top: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> bgW = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bgW", "bgW", reader)
        1 -> bgH = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bgH", "bgH", reader)
        2 -> adW = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adW", "adW", reader)
        3 -> adH = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adH", "adH", reader)
        4 -> left = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("left", "left", reader)
        5 -> top = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("top", "top", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absence is checked only after endObject, so the first missing property in this order is the
    // one reported.
    return AdTemplateInfo(
        bgW = bgW ?: throw Util.missingProperty("bgW", "bgW", reader),
        bgH = bgH ?: throw Util.missingProperty("bgH", "bgH", reader),
        adW = adW ?: throw Util.missingProperty("adW", "adW", reader),
        adH = adH ?: throw Util.missingProperty("adH", "adH", reader),
        left = left ?: throw Util.missingProperty("left", "left", reader),
        top = top ?: throw Util.missingProperty("top", "top", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: AdTemplateInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bgW")
    intAdapter.toJson(writer, value_.bgW)
    writer.name("bgH")
    intAdapter.toJson(writer, value_.bgH)
    writer.name("adW")
    intAdapter.toJson(writer, value_.adW)
    writer.name("adH")
    intAdapter.toJson(writer, value_.adH)
    writer.name("left")
    intAdapter.toJson(writer, value_.left)
    writer.name("top")
    intAdapter.toJson(writer, value_.top)
    writer.endObject()
  }

  /**
   * The capacity 36 equals the length of the fixed text.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(AdTemplateInfo)")
  }
}
