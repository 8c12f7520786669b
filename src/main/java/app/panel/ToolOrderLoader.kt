package app.panel

import android.content.Context
import android.view.View
import com.tallalix.lockscreen.levect.R
import com.tallalix.lockscreen.ui.tool.ToolItem
import com.tallalix.lockscreen.ui.tool.toolOrderStore
import kotlinx.coroutines.flow.collectLatest

/**
 * Collects the tool order from [ToolOrderStore], keeps those of the first four ids that exist
 * in [allTools], appends the edit button, marks the flashlight tool and submits the result to
 * the adapter.
 */
class ToolOrderLoader(
    private val context: Context,
    private val panel: PanelHelper,
    private val allTools: Map<String, ToolItem>,
) {
    suspend fun load() {
        // collectLatest drops an unfinished rebuild when a newer order arrives, so only the latest
        // order reaches the adapter.
        context.toolOrderStore.data.collectLatest {
            // take(4) runs before filter, so unknown ids shrink the list rather than letting later
            // ids in: [a, x, b, c, d] with x unknown gives [a, b, c].
            val order = it.list.take(4).filter { id ->
                allTools[id] != null
            }

            // The non-null assertion holds because the filter kept only ids present in allTools.
            val resolvedTools = order.map { id -> allTools[id]!! }

            val list: List<ToolItem> = resolvedTools + ToolItem("edit", R.mipmap.ic_edit, "") {
                panel.toolListener?.let { listener ->
                    listener.binding.root.visibility = View.VISIBLE
                    listener.onVisibilityChanged.invoke(true)
                }
            }
            // A rebuilt list picks up the current flashlight state here.
            list.firstOrNull { item ->
                item.key == "key:FLASHLIGHT_TOGGLE"
            }?.animated = panel.flashLightOn
            panel.toolAdapter.submitList(list)
        }
    }
}
