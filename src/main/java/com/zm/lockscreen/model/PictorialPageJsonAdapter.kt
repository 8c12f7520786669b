/*
 * Moshi adapter for PictorialPage that keeps its defaults, including a resType that is computed
 * from AppConfig when the key is absent. fromJson tracks the keys it reads in a three-bit mask.
 * When all three keys appear it builds the object directly; otherwise it goes through the cached
 * synthetic defaults constructor via reflection. toJson always writes page, pageSize and resType.
 */
package com.zm.lockscreen.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PictorialPageJsonAdapter(moshi: Moshi) : JsonAdapter<PictorialPage>() {
    private val options_: JsonReader.Options = JsonReader.Options.of("page", "pageSize", "resType")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "page")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "resType")

    @Volatile
    private var constructorRef: Constructor<PictorialPage>? = null

    override fun fromJson(reader: JsonReader): PictorialPage {
        var page:Int? = 0
        var pageSize:Int? = 0
        // For an absent resType this null placeholder is passed on, and the synthetic constructor
        // replaces it with the default.
        var resType:String? = null
        // Each bit still set marks a property that was absent and keeps its default value.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options_)) {
                0 -> {
                    page = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page", "page", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    pageSize = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageSize", "pageSize", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    resType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("resType", "resType", reader)
                    // Clearing bit 2 marks resType as supplied.
                    mask = mask and 4.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return when (mask) {
             // Mask 0xFFFFFFF8 means bits 0 to 2 were all cleared, so every property came from
             // JSON and the plain constructor can be used.
             0xFFFFFFF8.toInt() -> PictorialPage(page!!, pageSize!!, resType as String)
            else -> {
                // Defaults are applied through the synthetic constructor that takes the mask.
                val constructor = constructorRef ?: PictorialPage::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).apply { constructorRef = this }
                // For example {"page":2} clears only bit 0, giving mask 0xFFFFFFFE, so pageSize
                // becomes 20 and resType is taken from AppConfig.
                val `object` = constructor.newInstance(page, pageSize, resType, mask, null)
                `object`
            }
        }
    }

    override fun toJson(writer: JsonWriter, value_: PictorialPage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("page")
        intAdapter.toJson(writer, value_.page)
        writer.name("pageSize")
        intAdapter.toJson(writer, value_.pageSize)
        writer.name("resType")
        stringAdapter.toJson(writer, value_.resType)
        writer.endObject()
    }

    /**
     * Capacity 35 is the exact length of "GeneratedJsonAdapter(PictorialPage)".
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("PictorialPage").append(')')
    }
}
