/*
 * Converts PictorialInfoItem to and from a JSON object with Moshi, using one String and one Int
 * adapter obtained from the given Moshi. fromJson gathers each field into a nullable local and
 * tracks in a bitmask whether the defaulted watermarkUrl appeared. It then calls the constructor
 * directly, or, if watermarkUrl was absent, a cached reflective constructor that fills in the
 * default.
 */
package com.zm.lockscreen.model.response.pictorials

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class PictorialInfoItemJsonAdapter(moshi: Moshi) :
    JsonAdapter<PictorialInfoItem>() {
    /**
     * selectName returns the index of a matching name, 0 to 4 in this order, or -1; the when
     * branches in fromJson depend on this order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("title", "synopsis", "backgroundUrl", "form", "watermarkUrl")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(), "title"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(
        Int::class.javaPrimitiveType, emptySet(), "form"
    )

    /**
     * Volatile so a constructor found on one thread is visible to others; a race between threads
     * only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<PictorialInfoItem>? = null

    override fun fromJson(reader: JsonReader): PictorialInfoItem {
        return with(reader) {
            var title: String? = null
            var synopsis: String? = null
            var backgroundUrl: String? = null
            var form: Int? = null
            var watermarkUrl: String? = null
            beginObject()
            // All bits set means every defaultable parameter takes its default; bit 0x10 is
            // watermarkUrl, the fifth parameter, and is cleared once it is read.
            var mask0 = -1
            while (hasNext()) {
                when (selectName(options)) {
                    // A JSON null for a required field throws at once, while a field that is
                    // absent is reported only after endObject.
                    0 -> title = stringAdapter.fromJson(this) ?: throw unexpectedNull("title", "title", this)
                    1 -> synopsis = stringAdapter.fromJson(this) ?: throw unexpectedNull(
                        "synopsis", "synopsis", this
                    )
                    2 -> backgroundUrl = stringAdapter.fromJson(this) ?: throw unexpectedNull(
                        "backgroundUrl", "backgroundUrl", this
                    )
                    3 -> form = intAdapter.fromJson(this) ?: throw unexpectedNull("form", "form", this)
                    4 -> {
                        watermarkUrl = stringAdapter.fromJson(this) ?: throw unexpectedNull(
                            "watermarkUrl", "watermarkUrl", this
                        )
                        // Example: -1 with 0x10 cleared gives -17, i.e. -0x11, the value tested
                        // below.
                        mask0 = mask0 and 0x10.inv()
                    }
                    -1 -> {
                        // Unknown name, skip it.
                        skipName()
                        // The unknown value must be consumed too, so the reader lands on the next
                        // name.
                        skipValue()
                    }
                }
            }
            endObject()
            // All defaulted parameters were present, so the constructor can be called directly
            if (mask0 == -0x11) {
                PictorialInfoItem(
                    title = title ?: throw missingProperty("title", "title", this),
                    synopsis = synopsis ?: throw missingProperty("synopsis", "synopsis", this),
                    backgroundUrl = backgroundUrl ?: throw missingProperty(
                        "backgroundUrl",
                        "backgroundUrl",
                        this
                    ),
                    form = form ?: throw missingProperty("form", "form", this),
                    watermarkUrl = watermarkUrl as String
                )
            } else {
                // Otherwise go through the synthetic constructor that fills in the defaults
                val localConstructor: Constructor<PictorialInfoItem> = constructorRef
                    ?: PictorialInfoItem::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }

                // Arguments are the five properties, then the mask naming which ones to default,
                // then the marker slot; watermarkUrl is null here and the constructor substitutes
                // its default.
                localConstructor.newInstance(
                    title ?: throw missingProperty("title", "title", this),
                    synopsis ?: throw missingProperty("synopsis", "synopsis", this),
                    backgroundUrl ?: throw missingProperty("backgroundUrl", "backgroundUrl", this),
                    form ?: throw missingProperty("form", "form", this),
                    watermarkUrl,
                    mask0,
                    null
                )
            }
        }
    }

    /**
     * Writes all five names, including watermarkUrl even when it holds its default; a null value
     * throws rather than becoming JSON null.
     */
    override fun toJson(writer: JsonWriter, value: PictorialInfoItem?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("synopsis")
        stringAdapter.toJson(writer, value.synopsis)
        writer.name("backgroundUrl")
        stringAdapter.toJson(writer, value.backgroundUrl)
        writer.name("form")
        intAdapter.toJson(writer, value.form)
        writer.name("watermarkUrl")
        stringAdapter.toJson(writer, value.watermarkUrl)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(PictorialInfoItem)"
    }
}
