/*
 * Gives the child each event during the parent's intercept check. Because false lets the parent's
 * normal dispatch continue, the child can receive the same event twice.
 */
package com.zm.lockscreen.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

class SwipeBehavior<V : View>(context: Context, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<V>(context, attrs) {
    // Hands every event straight to the child without intercepting it
    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, ev: MotionEvent): Boolean {
        child.dispatchTouchEvent(ev)

        return false
    }
}
