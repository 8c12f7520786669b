/*
 * Reads and writes Switch as JSON through Moshi, matching the keys enable and obtainTime and
 * skipping any others. fromJson records in a bit mask whether the defaulted obtainTime field was
 * read. If it was read, fromJson calls the plain constructor. Otherwise it calls the Kotlin
 * default-argument constructor, which it looks up by reflection once and caches.
 */
package com.zm.lockscreen.ad

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class SwitchJsonAdapter(moshi: Moshi) : JsonAdapter<Switch>() {
	private val options: JsonReader.Options = JsonReader.Options.of("enable", "obtainTime")

	private val booleanAdapter: JsonAdapter<Boolean> =
		moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "enable")

	private val longAdapter: JsonAdapter<Long> =
		moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "obtainTime")

	/**
	 * Volatile so that a constructor cached by one thread is seen by the others; a race only
	 * repeats the lookup.
	 */
	@Volatile
	private var constructorRef: Constructor<Switch>? = null

	override fun toString(): String {
		return buildString(28) {
			append("GeneratedJsonAdapter(").append("Switch").append(')')
		}
	}

	override fun fromJson(reader: JsonReader): Switch {
		var enable: Boolean? = null
		var obtainTime: Long? = 0L
		// Bit 1 (value 2) stands for obtainTime; a set bit means its default is still wanted.
		var mask0 = -1
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					enable = booleanAdapter.fromJson(reader)
					if (enable == null) {
						throw Util.unexpectedNull("enable", "enable", reader)
					}
				}

				1 -> {
					obtainTime = longAdapter.fromJson(reader)
					if (obtainTime == null) {
						throw Util.unexpectedNull("obtainTime", "obtainTime", reader)
					}
					mask0 = mask0 and 0xfffffffd.toInt()
				}

				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// -1 with bit 1 cleared is -3, meaning obtainTime came from the JSON and no default is
		// needed.
		return if (mask0 == -3) {
			if (enable == null) {
				throw Util.missingProperty("enable", "enable", reader)
			}

			Switch(enable, obtainTime!!)
		} else {
			val localConstructor: Constructor<Switch> =
				this.constructorRef ?: Switch::class.java.getDeclaredConstructor(
					Boolean::class.javaPrimitiveType,
					Long::class.javaPrimitiveType,
					Int::class.javaPrimitiveType,
					Util.DEFAULT_CONSTRUCTOR_MARKER
				).also { this.constructorRef = it }
			// The mask tells the synthetic constructor which arguments to replace with their
			// declared defaults, so a missing obtainTime becomes 0.
			localConstructor.newInstance(enable ?: throw Util.missingProperty("enable", "enable", reader),
				obtainTime, mask0, null)
		}
	}

	override fun toJson(writer: JsonWriter, value: Switch?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("enable")
		booleanAdapter.toJson(writer, value.enable)
		writer.name("obtainTime")
		longAdapter.toJson(writer, value.obtainTime)
		writer.endObject()
	}
}
