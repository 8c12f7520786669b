package app.splash

import androidx.recyclerview.widget.RecyclerView
import com.baidu.mobads.sdk.internal.c_2
import com.bytedance.msdk.adapter.util.TTLogUtil
import com.kwad.sdk.core.e.b_2
import h4.c0_2
import java.util.ServiceConfigurationError
import kotlinx.coroutines.internal.k_2

fun getBaiduService(clsName: String) = c_2.a().a(clsName).a()

/**
 * num is the builder's initial capacity, not part of the text.
 */
fun concatWithCheck(num: Int, name: String, anyObject: String) = StringBuilder(num).append(name).toString()

fun appendExceptionLabel(recyclerView: RecyclerView, msg: StringBuilder) = msg.append(recyclerView.exceptionLabel()).toString()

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

fun logDebugWithFlag(message: String, DEBUG: Boolean, TAG: String) {
    b_2.d(TAG, StringBuilder(message).append(DEBUG).toString())
}

/**
 * Example: (0.5 - 0.1) * 2 + 1 = 1.8.
 */
fun lerp(cutoffFrequencyProportion: Float, minCutoffFreq: Float, maxCutOffFreq: Float, minCutoffFreqIllixr: Float) = (cutoffFrequencyProportion - minCutoffFreq) * maxCutOffFreq + minCutoffFreqIllixr

fun iteratorOfProvidersA(): Iterator<c0_2> {
    // Each iterator yields exactly one provider. Any failure creating it, errors included, is
    // rethrown as ServiceConfigurationError with the original as cause.
    return try {
        listOf<c0_2>(i4.b_2()).iterator()
    } catch (e: Throwable) {
        throw ServiceConfigurationError(e.message, e)
    }
}

fun iteratorOfProvidersB(): Iterator<k_2> {
    return try {
        listOf<k_2>(i4.a_2()).iterator()
    } catch (e: Throwable) {
        throw ServiceConfigurationError(e.message, e)
    }
}
