/*
 * Lets children handle taps but claims a vertical drag for itself, tracking the gesture's starting
 * y in lastY.
 */
package com.zm.lockscreen.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.abs

@Keep
class TouchConstrainLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Float.MIN_VALUE marks that no gesture is in progress; it is set back on up or cancel.
     */
    private var lastY = Float.MIN_VALUE

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return super.onTouchEvent(ev)
    }

    // Takes over the gesture once the vertical movement exceeds the touch slop
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when(ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                lastY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                // A move with no recorded down takes its own y as the start, so that move is never
                // intercepted.
                if(lastY == Float.MIN_VALUE) {
                    lastY = ev.y
                }

                // Moves do not update lastY, so distance is measured from the start. With a slop
                // of 8, a down at 100 followed by a move to 91 gives 9, which intercepts.
                return abs((lastY - ev.y)) > ViewConfiguration.getTouchSlop()
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                lastY = Float.MIN_VALUE
            }
        }

        return false
    }
}
