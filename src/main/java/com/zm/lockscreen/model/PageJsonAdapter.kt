/*
 * Moshi adapter for Page that keeps the Kotlin defaults for absent keys. fromJson clears one bit
 * of a mask for each key it reads. When both keys appear it calls the normal constructor;
 * otherwise it calls the synthetic defaults constructor through reflection and caches it in a
 * volatile field. toJson always writes both fields.
 */
package com.zm.lockscreen.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PageJsonAdapter(moshi: Moshi) : JsonAdapter<Page>() {
    private val options_: JsonReader.Options = JsonReader.Options.of("page", "pageSize")

    /**
     * A single Int adapter serves both page and pageSize.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "page")

    /**
     * Cached reflective constructor; volatile makes a value set on one thread visible to others,
     * and a race at worst looks it up twice.
     */
    @Volatile
    private var constructorRef: Constructor<Page>? = null

    override fun fromJson(reader: JsonReader): Page {
        // The placeholder 0 is passed for an absent key, and the synthetic constructor ignores it
        // when that key's mask bit is still set.
        var page:Int? = 0
        var pageSize:Int? = 0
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
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return when (mask) {
             // This mask means bits 0 and 1 were both cleared, so {"page":3,"pageSize":10} gives
             // mask 0xFFFFFFFC and Page(3, 10).
             0xFFFFFFFC.toInt() -> Page(page!!, pageSize!!)
            else -> {
                // Defaults are applied through the synthetic constructor that takes the mask.
                val constructor = constructorRef ?: Page::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).apply { constructorRef = this }
                // With only {"page":3}, bit 1 stays set, so the synthetic constructor fills in the
                // default and yields Page(3, 20).
                val `object` = constructor.newInstance(page, pageSize, mask, null)
                `object`
            }
        }
    }

    override fun toJson(writer: JsonWriter, value_: Page?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("page")
        intAdapter.toJson(writer, value_.page)
        writer.name("pageSize")
        intAdapter.toJson(writer, value_.pageSize)
        writer.endObject()
    }

    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("Page").append(')')
    }
}
