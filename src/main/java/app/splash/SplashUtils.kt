/*
 * Small string-building helpers around StringBuilder, plus a linear remapping function.
 */
@file:JvmName("SplashUtils")
package app.splash

import com.bytedance.msdk.adapter.util.TTLogUtil

/**
 * capacity is the builder's initial capacity, not part of the text; extra is not used.
 */
fun concatWithCheck(capacity: Int, text: String, extra: String) = StringBuilder(capacity).append(text).toString()

fun concatInt(label: String, value: Int) = StringBuilder(label).append(value).toString()

/**
 * Alternates label and number, e.g. ("w=", 3, " h=", 4) gives "w=3 h=4".
 */
fun concatIntPair(first: String, second: Int, third: String, fourth: Int) = StringBuilder(first).append(second).append(third).append(fourth).toString()

fun concatLong(prefix: String, value: Long) = StringBuilder(prefix).append(value).toString()

fun concat3(first: String, second: String, third: String) = StringBuilder().append(first).append(second).append(third).toString()

/**
 * Returns the builder itself so callers can keep appending, for example through
 * appendTagSecondLevel.
 */
fun appendTwo(verboseTag: String, tag: String) = StringBuilder().append(verboseTag).append(tag)

fun appendTagSecondLevel(tag: String, builder: StringBuilder, msg: String) {
    builder.append(TTLogUtil.getTagSecondLevel(tag)).append(msg)
}

/**
 * Shifts by offset, scales, then adds base: value 5, offset 1, scale 2, base 10 gives 18.
 */
fun lerp(value: Float, offset: Float, scale: Float, base: Float) = (value - offset) * scale + base
