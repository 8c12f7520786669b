/*
 * Routes touches to the pager. While the magazine shows, or when the caller asks to cancel, the
 * event goes out as ACTION_CANCEL and then gets its action back. Otherwise pager swiping follows
 * the tool panel's visibility, and the dispatch result is returned.
 */
package app.panel

import android.view.MotionEvent
import databinding.MainPageBinding

/**
 * Forwards touch events to the pager, handling magazine-view state, cancellation gestures,
 * and toggling user input based on panel visibility.
 */
class TouchForwarder(
    private val binding: MainPageBinding,
    private val panel: PanelHelper,
) : (MotionEvent?, Boolean) -> Any? {
    override fun invoke(event: MotionEvent?, cancel: Boolean): Any? {
        if (panel.isMagazineShown()) {
            if (event == null) return null
            val action = event.action
            // Sending a cancel ends any gesture the pager is tracking. Restoring the action
            // afterward leaves the caller's event unchanged.
            event.action = MotionEvent.ACTION_CANCEL

            binding.pager.dispatchTouchEvent(event)
            event.action = action
            return Unit
        }

        if (cancel && event != null) {
            val action = event.action
            event.action = MotionEvent.ACTION_CANCEL
            binding.pager.dispatchTouchEvent(event)
            event.action = action
            return Unit
        } else {

            binding.pager.isUserInputEnabled = panel.isToolPanelShown()
            // A null event returns false without dispatching.
            return event != null && binding.pager.dispatchTouchEvent(event)

        }
    }
}
