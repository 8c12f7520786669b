/*
 * Moshi adapter pair for the NullToEmptyString qualifier: reading turns JSON null into an empty
 * string, and writing returns the string unchanged.
 */
package com.zm.lockscreen.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

class NullToEmptyStringAdapter {

    @FromJson
    @NullToEmptyString
    fun fromJson(reader: JsonReader): String {
        println("NullToEmptyString")
        // A null token is consumed explicitly so the reader moves past it before the fallback
        // applies.
        val text = if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<String>()
            null
        } else {
            reader.nextString()
        }
        return text ?: ""
    }

    @ToJson
    fun toJson(@NullToEmptyString value: String): String {
        return value
    }
}
