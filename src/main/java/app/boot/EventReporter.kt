/*
 * Sends analytics events by starting UmengMaiDianService with an intent carrying type 1, the event
 * id and its data. ServiceHelper logs and drops a start the system refuses, so reporting never
 * throws back to the caller. EventReporter wraps the same call for code that holds a Context.
 */
package app.boot

import android.content.Context
import android.content.Intent
import app.service.ServiceHelper
import com.zm.lockscreen.maidian.UmengMaiDianService
import kotlinx.coroutines.CoroutineScope

/** Sends analytics event [code] with [value] to UmengMaiDianService (type 1), which passes it on to Umeng. */
fun reportEvent(ctx: Context, code: String, value: String) {
    val intent = Intent(ctx, UmengMaiDianService::class.java)
        .putExtra("type", 1)
        .putExtra("event_id", code)
        .putExtra("data", value)
    ServiceHelper.startService(ctx, intent)
}

/**
 * Reports an analytics event: `EventReporter(ctx).report(code, value)`, or
 * `EventReporter(ctx, code, value)`, which reports at once; used as a launch block, it has nothing left to do.
 */
class EventReporter(private val context: Context) : suspend (CoroutineScope) -> Unit {
    /**
     * The primary constructor sets context before this body runs, so the event is sent while the
     * object is being built.
     */
    constructor(context: Context, code: String, value: String) : this(context) {
        report(code, value)
    }

    fun report(code: String, value: String) = reportEvent(context, code, value)

    /**
     * The body is empty, so running the object as a coroutine block sends nothing more.
     */
    override suspend fun invoke(scope: CoroutineScope) {}
}
