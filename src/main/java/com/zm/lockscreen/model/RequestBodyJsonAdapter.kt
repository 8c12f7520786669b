/*
 * Converts RequestBody values to and from JSON objects keyed "header" and "body", handing each
 * field to an adapter obtained from Moshi. The body adapter is built from the single type argument
 * given at construction. Reading matches keys by their index in the options, skips unknown keys
 * and throws when either field is null or absent. Writing emits header then body and rejects a
 * null value.
 */
package com.zm.lockscreen.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Type

class RequestBodyJsonAdapter<T>(moshi: Moshi, types: Array<Type>) : JsonAdapter<RequestBody<T>>() {
    init {
        // One Type is needed because types[0] supplies T for the body adapter.
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    private val options: JsonReader.Options = JsonReader.Options.of("header", "body")

    private val headerAdapter: JsonAdapter<RequestHeader> = moshi.adapter(RequestHeader::class.java, emptySet(), "header")

    private val bodyAdapter: JsonAdapter<T> = moshi.adapter(types[0], emptySet(), "body")

    override fun toString(): String = buildString(33) { append("GeneratedJsonAdapter(RequestBody)") }

    override fun fromJson(reader: JsonReader): RequestBody<T> {
        var header: RequestHeader? = null
        var body: T? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns 0 for "header", 1 for "body" and -1 for any other key; a repeated key
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> header = headerAdapter.fromJson(reader) ?: throw Util.unexpectedNull("header_", "header", reader)
                1 -> body = bodyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body", reader)
            }
        }
        reader.endObject()
        // A field still null here means its key never appeared.
        return RequestBody(
            header = header ?: throw Util.missingProperty("header_", "header", reader),
            body = body ?: throw Util.missingProperty("body", "body", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: RequestBody<T>?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("header")
        headerAdapter.toJson(writer, value.header)
        writer.name("body")
        bodyAdapter.toJson(writer, value.body)
        writer.endObject()
    }
}
