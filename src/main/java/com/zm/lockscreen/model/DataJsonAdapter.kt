/*
 * Moshi adapter for the generic Data wrapper. The element type arrives in types at construction
 * and is wrapped into a List type, so each adapter instance serves a single T. fromJson reads list
 * and hasNext in any order, skips other keys and needs both before it builds Data. toJson writes
 * them back in a fixed order.
 */
package com.zm.lockscreen.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

class DataJsonAdapter<T>(moshi: Moshi, types: Array<Type>) : JsonAdapter<Data<T>>() {
    init {
        // Data declares one type parameter, so for example Data<String> gives types = [String];
        // any other count throws IllegalArgumentException here.
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    private val options: JsonReader.Options = JsonReader.Options.of("list", "hasNext")

    /**
     * Builds the type List<T>, so items are converted by whatever adapter Moshi has for the
     * element type.
     */
    private val listAdapter: JsonAdapter<List<T>> = moshi.adapter<List<T>>(Types.newParameterizedType(List::class.java,
        types[0]), emptySet(), "list")

    private val hasNextAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "hasNext")

    override fun fromJson(reader: JsonReader): Data<T> {
        var list: List<T>? = null
        var hasNext: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for list throws rather than giving an empty list; an empty JSON
                // array gives an empty list.
                0 -> list = listAdapter.fromJson(reader) ?: throw Util.unexpectedNull("list", "list", reader)
                1 -> hasNext =
                    hasNextAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasNext", "hasNext", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both keys are required; for example {"list":[]} with no hasNext throws a
        // missing-property error here.
        return Data(list ?: throw Util.missingProperty("list", "list", reader),
            hasNext ?: throw Util.missingProperty("hasNext", "hasNext", reader))
    }

    override fun toJson(writer: JsonWriter, value_: Data<T>?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("list")
        listAdapter.toJson(writer, value_.list)
        writer.name("hasNext")
        hasNextAdapter.toJson(writer, value_.hasNext)
        writer.endObject()
    }

    /**
     * 26 is the exact length of "GeneratedJsonAdapter(Data)".
     */
    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("Data").append(')')
    }
}
