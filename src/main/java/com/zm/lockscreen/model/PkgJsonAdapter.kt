/*
 * Moshi adapter for Pkg. fromJson reads packageName, skips any other key and fails if the name is
 * absent or null. toJson writes the single field, and a null Pkg is rejected.
 */
package com.zm.lockscreen.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PkgJsonAdapter(moshi: Moshi) : JsonAdapter<Pkg>() {
    private val options: JsonReader.Options = JsonReader.Options.of("packageName")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "packageName")

    override fun fromJson(reader: JsonReader): Pkg {
        var packageName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws right away rather than being treated as an absent key.
                0 -> packageName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageName", "packageName", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example {} gets here with packageName still null, so a missing-property
        // JsonDataException is thrown.
        return Pkg(packageName ?: throw Util.missingProperty("packageName", "packageName", reader))
    }

    override fun toJson(writer: JsonWriter, value_: Pkg?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("packageName")
        stringAdapter.toJson(writer, value_.packageName)
        writer.endObject()
    }

    /**
     * Capacity 25 is the exact length of "GeneratedJsonAdapter(Pkg)".
     */
    override fun toString(): String = buildString(25) {
        append("GeneratedJsonAdapter(").append("Pkg").append(')')
    }
}
