/*
 * Moshi adapter factory that takes over unannotated list types, asks Moshi for the next adapter
 * for the same type and wraps it. Reading replaces a JSON null with an empty list. Writing always
 * delegates and rejects null values outright.
 */
package com.zm.lockscreen.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * 将JSON中的null读作空列表，其余情况交给下一个适配器处理。
 */
class NullToEmptyListJsonAdapter(private val adapter: JsonAdapter<List<Any?>>?) : JsonAdapter<List<Any?>?>() {

    @FromJson
    override fun fromJson(reader: JsonReader): List<Any?>? {
        // The null token has to be consumed with nextNull, or the reader stays on it and the next
        // read fails.
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Any>()
            return emptyList()
        }
        return adapter!!.fromJson(reader)
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: List<Any?>?) {
        if (value == null) {
            // Null lists are never written here, so callers must wrap this adapter with
            // nullSafe().
            throw IllegalStateException("Wrap JsonAdapter with .nullSafe().")
        }
        adapter!!.toJson(writer, value)
    }

    companion object {

        @JvmField
        val FACTORY: Factory = object : Factory {
            override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
                if (annotations.isNotEmpty()) return null

                // MutableList::class.java is java.util.List, so List fields of any element type
                // match here.
                if (Types.getRawType(type) != MutableList::class.java) return null

                // Passing this skips this factory in the lookup, so the delegate is the next
                // adapter in the chain and the lookup cannot recurse into itself.
                val t = moshi.nextAdapter<List<Any?>>(this, type, annotations)

                return NullToEmptyListJsonAdapter(t)
            }
        }
    }
}
