/*
 * Routes a click by the numeric type, casting the untyped instance and data to the classes that
 * type expects; a mismatch throws ClassCastException. Type 0 reports privacy agreement to the
 * dialog's PrivacyInterface and dismisses the dialog. Types 1 and 2 pass an ad view holder's
 * permissions to the adapter's permission prompt. Any other value resets a tool panel's order and
 * resubmits its tools in the default order.
 */
package app.privacy

import android.view.View
import androidx.lifecycle.coroutineScope
import app.lockscreen.tool.ToolOrderResetter
import com.zm.lockscreen.ui.PictorialAdapter
import com.tallalix.lockscreen.ui.tool.ToolItem
import com.tallalix.lockscreen.ui.tool.ToolOrder
import com.tallalix.lockscreen.ui.tool.ToolPanel
import databinding.PrivacyDialogBinding

class ClickHandler(val instance: Any, val data: Any, val type: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                val fragment = instance as PrivacyDialogFragment
                val binding = data as PrivacyDialogBinding
                val privacyInterface = fragment.privacyInterface
                binding.cbAgree.isChecked
                privacyInterface.onPrivacyAgree()
                fragment.dismiss()
            }
            1 -> {
                val adapter = instance as PictorialAdapter
                val holder = data as PictorialAdapter.AdAViewHolder
                adapter.showPermissionPrompt(holder.ad.permissions)
            }
            2 -> {
                val adapter = instance as PictorialAdapter
                val holder = data as PictorialAdapter.AdBViewHolder
                adapter.showPermissionPrompt(holder.ad.permissions)
            }
            else -> {
                val toolPanel = instance as ToolPanel
                @Suppress("UNCHECKED_CAST")
                val tools = data as Map<String, ToolItem>
                // The reset runs later, once the panel is resumed; the list below is submitted at
                // once without waiting for it.
                toolPanel.lifecycle.coroutineScope.launchWhenResumed {
                    ToolOrderResetter(toolPanel).reset()
                }
                // Rebuild the list in the default tool order, skipping unknown tools
                val orderedTools = ArrayList<ToolItem>()
                // Example: order [a, b, c] with tools for c, a and z gives [a, c]; z is dropped
                // because it is not in the order.
                for (name in ToolOrder().list) {
                    val tool = tools[name]
                    if (tool != null) {
                        orderedTools.add(tool)
                    }
                }
                toolPanel.adapter.submitList(orderedTools)
            }
        }
    }
}
