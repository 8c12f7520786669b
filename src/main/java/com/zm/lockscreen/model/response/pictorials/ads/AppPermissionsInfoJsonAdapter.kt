/*
 * Converts between a JSON object and AppPermissionsInfo with Moshi, using the two string keys
 * "name" and "description". fromJson reads each known key into a local, skips any other key, and
 * builds the object only after the closing brace, so both keys must be present. toJson writes both
 * keys in that order and rejects a null value.
 */
package com.zm.lockscreen.model.response.pictorials.ads

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [AppPermissionsInfo].
 */
internal class AppPermissionsInfoJsonAdapter(moshi: Moshi) : JsonAdapter<AppPermissionsInfo>() {
    /**
     * selectName returns the matched key's position in this list, so 0 means "name" and 1 means
     * "description"; reordering the list changes which branch runs.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "description")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    override fun fromJson(reader: JsonReader): AppPermissionsInfo {
        var name: String? = null
        var description: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails at once with unexpectedNull; a key given twice keeps
                // its last value.
                0 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name",
                            reader)
                1 -> description = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("description", "description",
                            reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null, which raises missingProperty instead of
        // producing a partial object.
        return AppPermissionsInfo(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                description = description ?: throw Util.missingProperty("description", "description",
                reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: AppPermissionsInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.endObject()
    }

    /**
     * Capacity 40 is the exact label length: 21 characters of prefix, 18 for AppPermissionsInfo
     * and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("AppPermissionsInfo").append(')')
    }
}
