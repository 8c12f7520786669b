/*
 * Converts between a JSON object and a Pictorial with Moshi, giving each field to an adapter for
 * its type that is built once from the Moshi instance. fromJson accepts names in any order, skips
 * unknown ones and throws on an explicit null. It then calls the constructor directly, or, when id
 * was absent, calls a reflective defaults constructor cached in constructorRef. toJson writes all
 * seven fields in a fixed order.
 */
package com.zm.lockscreen.model.response.pictorials

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PictorialJsonAdapter(moshi: Moshi) : JsonAdapter<Pictorial>() {
  /**
   * selectName returns the position of a name in this list, so the when branches in fromJson must
   * keep exactly this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "boardType", "boardUrl",
      "categories", "labels", "pictorials", "packageName")

  /**
   * One String adapter serves id, boardUrl and packageName.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "boardType")

  /**
   * Shared by categories and labels, which are both List<String>.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "categories")

  /**
   * The element adapter for PictorialInfoItem is resolved through the same Moshi instance.
   */
  private val listOfPictorialInfoItemAdapter:
      JsonAdapter<List<PictorialInfoItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PictorialInfoItem::class.java),
      emptySet(), "pictorials")

  /**
   * Caches the defaults constructor so the reflective lookup normally happens only on the first
   * call; concurrent first calls may each look it up and store equal results.
   */
  @Volatile
  private var constructorRef: Constructor<Pictorial>? = null

  override fun fromJson(reader: JsonReader): Pictorial {
    // All bits start set; bit 0 is cleared once id is read, so a set bit tells the defaults
    // constructor to use id's default.
    var mask0 = -1
    // Each local stays null until its name is read; a repeated name overwrites the earlier value.
    var id: String? = null
    var boardType: Int? = null
    var boardUrl: String? = null
    var categories: List<String>? = null
    var labels: List<String>? = null
    var pictorials: List<PictorialInfoItem>? = null
    var packageName: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Yields the index in options, or -1 for a name not in the list.
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for id throws rather than falling back to the default.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          // id was read, so its default value is not needed
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> boardType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("boardType",
            "boardType", reader)
        2 -> boardUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("boardUrl",
            "boardUrl", reader)
        3 -> categories = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "categories", "categories", reader)
        4 -> labels = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("labels",
            "labels", reader)
        5 -> pictorials = listOfPictorialInfoItemAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("pictorials", "pictorials", reader)
        6 -> packageName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageName",
            "packageName", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: after id is read, mask0 is -1 and -2, which is -2 and equals (1 shl 0).inv(), so
    // the direct call runs; without id, mask0 stays -1 and the else branch runs.
    if (mask0 == (1 shl 0).inv()) {
      // Every parameter with a default was read, so the constructor is called directly
      return Pictorial(
          id = id as String,
          boardType = boardType ?: throw Util.missingProperty("boardType", "boardType", reader),
          boardUrl = boardUrl ?: throw Util.missingProperty("boardUrl", "boardUrl", reader),
          categories = categories ?: throw Util.missingProperty("categories", "categories", reader),
          labels = labels ?: throw Util.missingProperty("labels", "labels", reader),
          pictorials = pictorials ?: throw Util.missingProperty("pictorials", "pictorials", reader),
          packageName = packageName ?: throw Util.missingProperty("packageName", "packageName",
              reader)
      )
    } else {
      // The synthetic defaults constructor fills in the parameters that were not read
      val localConstructor: Constructor<Pictorial> = this.constructorRef ?:
          Pictorial::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, String::class.java, List::class.java, List::class.java,
          List::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the declared parameters, then mask0 to choose the defaults, then null for
      // the marker; an absent id is passed as null and replaced by its default, while the other
      // fields still throw when missing.
      return localConstructor.newInstance(
          id,
          boardType ?: throw Util.missingProperty("boardType", "boardType", reader),
          boardUrl ?: throw Util.missingProperty("boardUrl", "boardUrl", reader),
          categories ?: throw Util.missingProperty("categories", "categories", reader),
          labels ?: throw Util.missingProperty("labels", "labels", reader),
          pictorials ?: throw Util.missingProperty("pictorials", "pictorials", reader),
          packageName ?: throw Util.missingProperty("packageName", "packageName", reader),
          mask0,
          null
      )
    }
  }

  /**
   * Writes only non-null values; to write a nullable value, wrap this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: Pictorial?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Names come out in this fixed order whatever order they were read in.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("boardType")
    intAdapter.toJson(writer, value_.boardType)
    writer.name("boardUrl")
    stringAdapter.toJson(writer, value_.boardUrl)
    writer.name("categories")
    listOfStringAdapter.toJson(writer, value_.categories)
    writer.name("labels")
    listOfStringAdapter.toJson(writer, value_.labels)
    writer.name("pictorials")
    listOfPictorialInfoItemAdapter.toJson(writer, value_.pictorials)
    writer.name("packageName")
    stringAdapter.toJson(writer, value_.packageName)
    writer.endObject()
  }

  /**
   * The capacity 31 equals the length of the fixed text.
   */
  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(Pictorial)")
  }
}
