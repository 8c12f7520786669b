/*
 * Wraps ConstraintLayout so it takes no part in nested scrolling and its parent sees every touch
 * event as consumed.
 */
package com.zm.lockscreen.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout

@Keep
class InterceptedConstrainLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {
    override fun isNestedScrollingEnabled(): Boolean {
        return false
    }

    // Always reports the event as handled so it never reaches views behind this layout
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The super call still delivers the event to children and to this view's own handlers;
        // only its result is ignored.
        super.dispatchTouchEvent(ev)
        return true
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return super.onTouchEvent(ev)
    }
}
