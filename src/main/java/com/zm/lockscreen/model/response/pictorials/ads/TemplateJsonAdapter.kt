/*
 * Reads a JSON object of six integer keys into a Template and writes one back with Moshi. fromJson
 * stores each recognised value and clears that field's bit in an int mask. If all six keys
 * arrived, it calls the constructor directly. Otherwise it passes the mask to the default-argument
 * constructor, which is found by reflection once and cached in constructorRef.
 */
package com.zm.lockscreen.model.response.pictorials.ads

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.internal.Util

class TemplateJsonAdapter(moshi: Moshi) : JsonAdapter<Template>() {
    /**
     * Index order here must match the when branches in fromJson: selectName returns 0 for bgW up
     * to 5 for top, or -1 for any other name.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("bgW", "bgH", "adW", "adH", "left", "top")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "bgW")

    @Volatile
    private var constructorRef: Constructor<Template>? = null

    override fun fromJson(reader: JsonReader): Template {
        // Zero is only a placeholder; for a missing key, the bit left set in mask0 makes the
        // constructor use its default instead.
        var bgW: Int? = 0
        var bgH: Int? = 0
        var adW: Int? = 0
        var adH: Int? = 0
        var left: Int? = 0
        var top: Int? = 0
        // Starts with every bit set, and bits 0 to 5 are cleared as their keys are read, so a
        // duplicate key just overwrites the earlier value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values are skipped, so extra fields do not fail
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    bgW = intAdapter.fromJson(reader)
                    // An explicit JSON null for a field throws rather than falling back to a
                    // default.
                    if (bgW == null) {
                        throw Util.unexpectedNull("bgW", "bgW", reader)
                    }
                    mask0 = mask0 and 0x0000001.inv()
                }
                1 -> {
                    bgH = intAdapter.fromJson(reader)
                    if (bgH == null) {
                        throw Util.unexpectedNull("bgH", "bgH", reader)
                    }
                    mask0 = mask0 and 0x0000002.inv()
                }
                2 -> {
                    adW = intAdapter.fromJson(reader)
                    if (adW == null) {
                        throw Util.unexpectedNull("adW", "adW", reader)
                    }
                    mask0 = mask0 and 0x0000004.inv()
                }
                3 -> {
                    adH = intAdapter.fromJson(reader)
                    if (adH == null) {
                        throw Util.unexpectedNull("adH", "adH", reader)
                    }
                    mask0 = mask0 and 0x0000008.inv()
                }
                4 -> {
                    left = intAdapter.fromJson(reader)
                    if (left == null) {
                        throw Util.unexpectedNull("left", "left", reader)
                    }
                    mask0 = mask0 and 0x0000010.inv()
                }
                5 -> {
                    top = intAdapter.fromJson(reader)
                    if (top == null) {
                        throw Util.unexpectedNull("top", "top", reader)
                    }
                    mask0 = mask0 and 0x0000020.inv()
                }
            }
        }
        reader.endObject()
        // -0x40 is the mask with only the low six bits clear, meaning every key was read. For
        // example, reading only bgW and bgH leaves -4, so bits 2 to 5 stay set and adW, adH, left
        // and top are defaulted.
        if (mask0 == -0x0000040) {
            // All parameters with defaults are set, invoke the constructor directly
            return Template(
                 bgW!!,  bgH!!,  adW!!,  adH!!,  left!!,  top!!
            )
        } else {
            val localConstructor = constructorRef
            val constructor: Constructor<Template> = localConstructor
                ?: Template::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
            // The seventh argument is the mask telling which arguments to replace with defaults,
            // and the null fills the marker parameter.
            return constructor.newInstance(
                 bgW,
                 bgH,
                 adW,
                 adH,
                 left,
                 top,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Template?) {
        // Null is refused here, so nullSafe() must wrap the adapter to write nulls.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // All six keys are always written in this fixed order, whether or not they held defaults
        // when read.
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

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(Template)")
    }
}
