/*
 * Lets tool tiles be reordered by dragging in all four directions: each move copies the adapter's
 * current list, relocates the dragged item and resubmits it. Swiping is disabled even though LEFT
 * is declared as a swipe direction.
 */
package app.lockscreen.tool

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.tallalix.lockscreen.ui.tool.ToolPanel

class ToolDragCallback(private val helper: ToolPanel) :
    ItemTouchHelper.SimpleCallback(ItemTouchHelper.DOWN or ItemTouchHelper.UP or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, ItemTouchHelper.LEFT) {

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val fromPos = viewHolder.absoluteAdapterPosition
        val toPos = target.absoluteAdapterPosition

        val list = helper.adapter.currentList.toMutableList()
        // For example, moving 1 to 3 in [A,B,C,D] removes B to give [A,C,D], then inserts it at 3
        // to give [A,C,D,B].
        list.add(toPos, list.removeAt(fromPos))
        helper.adapter.submitList(list)

        return true
    }

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) { /* no-op */ }
}
