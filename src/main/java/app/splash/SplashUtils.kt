@file:JvmName("SplashUtils")
package app.splash

import com.bytedance.msdk.adapter.util.TTLogUtil

/**
 * num is the builder's initial capacity, not part of the text.
 */
fun concatWithCheck(num: Int, name: String, anyObject: String) = StringBuilder(num).append(name).toString()

fun concatInt(label: String, layoutId: Int) = StringBuilder(label).append(layoutId).toString()

/**
 * Parts are joined in argument order with no separators, so ("a", 1, "b", 2) gives "a1b2".
 */
fun concatIntPair(thisSize: String, plus: Int, scrap: String, cached: Int) = StringBuilder(thisSize).append(plus).append(scrap).append(cached).toString()

fun concatLong(prefix: String, lastRetryace: Long) = StringBuilder(prefix).append(lastRetryace).toString()

fun concat3(ipv6: String, nowAddress: String, address: String) = StringBuilder().append(ipv6).append(nowAddress).append(address).toString()

fun appendTwo(verboseTag: String, tag: String) = StringBuilder().append(verboseTag).append(tag)

fun appendTagSecondLevel(tag: String, builder: StringBuilder, msg: String) {
    builder.append(TTLogUtil.getTagSecondLevel(tag)).append(msg)
}

/**
 * Example: (0.5 - 0.1) * 2 + 1 = 1.8.
 */
fun lerp(cutoffFrequencyProportion: Float, minCutoffFreq: Float, maxCutOffFreq: Float, minCutoffFreqIllixr: Float) = (cutoffFrequencyProportion - minCutoffFreq) * maxCutOffFreq + minCutoffFreqIllixr
