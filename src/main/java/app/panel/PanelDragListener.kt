/*
 * Drags the slide panel vertically with the finger, clamping its translation between zero and its
 * pivotY, then snaps it to one end on release and reports short presses as taps. Raw coordinates
 * persist in the four fields between events, so events must arrive in gesture order; callbacks
 * report each position change and whether a drag is underway, and isTouchEnabled gates every
 * event.
 */
package app.panel

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.core.view.ViewConfigurationCompat
import databinding.MainPageBinding
import com.bytedance.msdk.base.a_2
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class PanelDragListener(
    private val binding: MainPageBinding,
    private val onDragUpdate: () -> Unit,
    private val onDragging: (Boolean) -> Unit,
    private val onTap: (Float, Float) -> Unit,
    private val isTouchEnabled: () -> Boolean
) : View.OnTouchListener {

    private var lastRawX: Float = 0F
    private var lastRawY: Float = 0F
    private var downRawX: Float = 0F
    private var downRawY: Float = 0F

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        if (!isTouchEnabled()) {
            return false
        }
        when (event.action.and(MotionEvent.ACTION_MASK)) {
            MotionEvent.ACTION_DOWN -> {
                v?.parent?.requestDisallowInterceptTouchEvent(true)
                downRawX = event.rawX
                downRawY = event.rawY
                lastRawX = event.rawX
                lastRawY = event.rawY
                onDragging(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                v?.parent?.requestDisallowInterceptTouchEvent(true)
                // Zero marks a reset after the last up or cancel; seeding here makes the first
                // move's delta zero.
                if (lastRawX == 0F) {
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                }
                // Positive when the finger moves up; for example last 500 and now 480 gives 20, so
                // translation drops by 20.
                val deltaY = lastRawY - event.rawY
                lastRawX = event.rawX
                lastRawY = event.rawY
                onDragging(true)
                binding.slidePanel.apply {
                    val targetY = translationY - deltaY
                    // Clamped into 0..pivotY; the return says whether the unclamped target was
                    // already in range.
                    translationY = min(pivotY, max(0F, targetY))
                    onDragUpdate()
                    return targetY in 0F..pivotY
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // 判断点击
                if (event.action.and(MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && v != null) {
                    val context: Context? = v.context
                    if (context != null) {
                        val hoverSlop = ViewConfigurationCompat
                            .getScaledHoverSlop(ViewConfiguration.get(context))
                            .toFloat()
                        // A press counts as a tap only if it moved less than the scaled hover slop
                        // on both axes, measured from the down point.
                        if (abs(downRawX - event.rawX) < hoverSlop && abs(downRawY - event.rawY) < hoverSlop) {
                            onTap(downRawX, downRawY)
                        }
                    }
                }

                a_2.E("ScrollListener end: ${event.action.and(MotionEvent.ACTION_MASK)}")
                v?.parent?.requestDisallowInterceptTouchEvent(false)
                binding.slidePanel.apply {
                    // Snaps to 0 below 40% of pivotY, otherwise to pivotY; with pivotY 500, a
                    // translation of 199 snaps to 0 and 200 snaps to 500.
                    if (translationY < pivotY * 0.4) {
                        translationY = 0F
                    } else {
                        translationY = pivotY
                    }
                    onDragUpdate()
                }
                lastRawX = 0F
                lastRawY = 0F
                onDragging(false)
            }
            else -> {}
        }
        return true
    }

}
