/*
 * Adds vertical spacing around tool rows and draws a single divider under adapter position 0, but
 * only while that item is the first attached child. Both the spacing and the divider's side inset
 * come from helper.bottomSpace.
 */
package app.lockscreen.tool

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tallalix.lockscreen.ui.tool.ToolPanel

class ToolItemDecoration(private val helper: ToolPanel) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply {
        color = 0x33FFFFFF
        strokeWidth = 2f
    }
    private val bounds = Rect()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val bottom = helper.bottomSpace

        // Positions 4..7 also get spacing above them
        when {
            // With bottomSpace 16, positions 4..7 get 16 above and below, and every other position
            // gets 16 below only. A NO_POSITION value (-1) falls to the else branch.
            position in 4..7 -> outRect.set(0, bottom, 0, bottom)
            else -> outRect.set(0, 0, 0, bottom)
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Only the first laid-out child is checked, so the divider vanishes once position 0
        // scrolls out of view.
        if (parent.childCount <= 0) return

        val child = parent.getChildAt(0)
        val pos = parent.getChildAdapterPosition(child)
        if (pos == 0) {
            // Divider line under the first item
            canvas.save()
            // The decorated bounds include the getItemOffsets spacing, so the line sits below item
            // 0's bottom gap.
            parent.layoutManager!!.getDecoratedBoundsWithMargins(child, bounds)
            val margin = helper.bottomSpace.toFloat()
            canvas.drawLine(margin, bounds.bottom.toFloat(), parent.width - margin, bounds.bottom.toFloat(), paint)
            canvas.restore()
        }
    }
}
