/*
 * Reads and writes ResponseList envelopes whose data field is a JSON array of T. The list adapter
 * is built from the single type argument Moshi supplies, so each element is decoded by T's own
 * adapter. fromJson collects code, data and msg in any order and requires all three once the
 * object closes; toJson writes them in the order code, data, msg.
 */
package com.zm.lockscreen.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

class ResponseListJsonAdapter<T>(
    moshi: Moshi,
    types: Array<Type>
) : JsonAdapter<ResponseList<T>>() {
    init {
        // ResponseList declares one type parameter, so receiving any other number of type
        // arguments fails with IllegalArgumentException.
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("code", "data", "msg")

    @JvmField
    val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "code")

    /**
     * Builds List<types[0]>, so ResponseList<String> decodes data through Moshi's collection
     * adapter with a String adapter for each element; an empty array gives an empty list, not a
     * missing field.
     */
    @JvmField
    val dataAdapter: JsonAdapter<List<T>> = moshi.adapter(Types.newParameterizedType(List::class.java, types[0]), emptySet(), "data")

    @JvmField
    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "msg")

    /**
     * Unknown names are skipped, a JSON null for a known name throws at once, and a repeated name
     * keeps the last value read.
     */
    override fun fromJson(reader: JsonReader): ResponseList<T> {
        reader.beginObject()
        var code: Int? = null
        var data: List<T>? = null
        var msg: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    code = this.intAdapter.fromJson(reader)
                    if (code == null) throw Util.unexpectedNull("code", "code", reader)
                }
                1 -> {
                    data = dataAdapter.fromJson(reader)
                    if (data == null) throw Util.unexpectedNull("data_", "data", reader)
                }
                2 -> {
                    msg = this.stringAdapter.fromJson(reader)
                    if (msg == null) throw Util.unexpectedNull("msg", "msg", reader)
                }
            }
        }
        reader.endObject()
        // Checks run in the order code, data, msg; the constructor is reached only when all three
        // were present.
        return if (code == null) {
            throw Util.missingProperty("code", "code", reader)
        } else if (data == null) {
            throw Util.missingProperty("data_", "data", reader)
        } else if (msg != null) {
            ResponseList<T>(code, data, msg)
        } else {
            throw Util.missingProperty("msg", "msg", reader)
        }
    }

    /**
     * A null value throws; wrap the adapter in nullSafe() to write JSON null.
     */
    override fun toJson(writer: JsonWriter, value: ResponseList<T>?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value.code)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.name("msg")
        stringAdapter.toJson(writer, value.msg)
        writer.endObject()
    }

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(ResponseList)")
    }
}
