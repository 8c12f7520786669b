/*
 * Stores the suspended state of the Kotlin suspend function reLaunchUnCompleteTasks. On resume it
 * records the result, flags the label and calls that function again with itself as the
 * continuation.
 */
package app.download;

import android.content.Context;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

/**
 * reLaunchUnCompleteTask 挂起函数的续体
 */
@DebugMetadata(c = "com.zm.lockscreen.util.DownloadHelperKt", f = "downloadHelper.kt", l = 161, m = "reLaunchUnCompleteTask")
public final class ReLaunchUnCompleteTaskContinuation extends ContinuationImpl {
    public Context context;
    public int label;
    public Object result;

    public ReLaunchUnCompleteTaskContinuation(Continuation<? super ReLaunchUnCompleteTaskContinuation> continuation) {
        super((Continuation) continuation);

    }

    @Override 
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // Setting the sign bit tells the callee that this continuation is being resumed rather
        // than freshly created, while the lower bits keep the state label.
        label |= Integer.MIN_VALUE;
        return DownloadHelperKt.reLaunchUnCompleteTasks(null, this);
    }
}
