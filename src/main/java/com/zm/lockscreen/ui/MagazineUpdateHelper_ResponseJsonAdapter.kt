/*
 * Reads and writes MagazineUpdateHelper.Response as a JSON object with a single "data" key,
 * handing the value to a Moshi adapter for Data<Pictorial>. fromJson tracks which properties were
 * present in a bit mask. That mask decides between the plain constructor and the default-argument
 * constructor, which is looked up by reflection once and then cached.
 */
package com.zm.lockscreen.ui

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util
import com.zm.lockscreen.model.Data
import com.zm.lockscreen.model.response.pictorials.Pictorial
import java.lang.reflect.Constructor

public class MagazineUpdateHelper_ResponseJsonAdapter(moshi: Moshi):
    JsonAdapter<MagazineUpdateHelper.Response>() {
  /**
   * Index 0 in these options is what selectName returns for "data".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data")

  private val dataAdapter: JsonAdapter<Data<Pictorial>> = moshi.adapter(Types.newParameterizedType(Data::class.java,
      Pictorial::class.java), emptySet(), "data")

  @Volatile
  private var constructorRef: Constructor<MagazineUpdateHelper.Response>? = null

  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("MagazineUpdateHelper.Response").append(')') }

  override fun fromJson(reader: JsonReader): MagazineUpdateHelper.Response {
    var data_: Data<Pictorial>? = null
    // All bits start set, meaning every parameter is missing; reading a property clears its bit.
    var mask0_: Int = -1
    reader.beginObject()
    while(reader.hasNext()) {
      when(reader.selectName(options)) {
        -1 -> { reader.skipName()
            reader.skipValue() }
        0 -> { data_ = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data",
            reader)
            // Clears bit 0; a present but null "data" never gets here because it throws first.
            mask0_ = mask0_ and 0xfffffffe.toInt() }
        else -> { /* Unknown name, skip it. */ }
      }
    }
    reader.endObject()
    // A mask of 0xfffffffe means "data" was read, so the primary constructor can be called
    // directly.
    if (mask0_ == 0xfffffffe.toInt()) {
      return MagazineUpdateHelper.Response(
          data = data_ as Data<Pictorial>
      )
    } else {
      // If "data" was absent, the mask stays -1, and its set bit 0 makes the default-argument
      // constructor use the declared default for data. The constructor is cached in the volatile
      // field, so concurrent calls at worst look it up twice.
      val localConstructor_: Constructor<MagazineUpdateHelper.Response> = this.constructorRef ?:
          MagazineUpdateHelper.Response::class.java.getDeclaredConstructor(Data::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      return localConstructor_.newInstance(
          data_,
          mask0_,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MagazineUpdateHelper.Response?) {
    if (value_ == null) {
      // A null value is rejected here; callers must use nullSafe() to write null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    dataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
