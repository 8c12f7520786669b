/*
 * After each dispatched touch, records whether the layout or one of its children consumed it, in a
 * single static flag that every instance shares.
 */
package com.zm.lockscreen.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

/** A ConstraintLayout that records in [lastHandled] whether its last touch was taken by a child. */
class UnLockConstrainLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev).also { lastHandled = it }
    }

    companion object {
        /**
         * JvmStatic gives Java a static getter and setter; the value comes from whichever instance
         * dispatched last.
         */
        @JvmStatic
        var lastHandled: Boolean = false
    }
}
