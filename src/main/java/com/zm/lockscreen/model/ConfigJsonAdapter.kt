/*
 * Converts Config to and from JSON with Moshi. fromJson reads the object's fields in any order
 * into nullable locals and builds Config only once the object closes. Each field value goes
 * through a Moshi adapter fetched once, at construction. toJson writes both fields in a fixed
 * order.
 */
package com.zm.lockscreen.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ConfigJsonAdapter(moshi: Moshi) : JsonAdapter<Config>() {
    /**
     * selectName returns a name's index in this list, so the when branches 0 and 1 must follow
     * this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("rate", "startupAd")

    private val rateAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "rate")

    private val startupAdAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "startupAd")

    override fun fromJson(reader: JsonReader): Config {
        var rate: Int? = null
        var startupAd: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws here, while a key that is missing is caught after
                // the loop instead.
                0 -> rate = rateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rate", "rate", reader)
                1 -> startupAd = startupAdAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("startupAd", "startupAd", reader)
                -1 -> {
                    // Unknown names give -1 and are skipped with their values, so
                    // {"rate":5,"startupAd":true,"x":1} still parses.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing rate or startupAd throws rather than defaulting, because neither constructor
        // parameter has a default.
        return Config(rate ?: throw Util.missingProperty("rate", "rate", reader),
            startupAd ?: throw Util.missingProperty("startupAd", "startupAd", reader))
    }

    override fun toJson(writer: JsonWriter, value_: Config?) {
        // Null is rejected here; callers that need nullable output must wrap this adapter with
        // nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rate")
        rateAdapter.toJson(writer, value_.rate)
        writer.name("startupAd")
        startupAdAdapter.toJson(writer, value_.startupAd)
        writer.endObject()
    }

    /**
     * Capacity 28 is the exact length of "GeneratedJsonAdapter(Config)".
     */
    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Config").append(')')
    }
}
