/*
 * Runs a panel of tool shortcuts in a four-column grid that can be reordered by dragging. The tool
 * map built in init is shared by the reset handler, the order collector and the edit button.
 * `tools` holds the last recorded list, which hide() puts back into the adapter. The collector
 * runs only while the lifecycle is resumed.
 */
package com.tallalix.lockscreen.ui.tool

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import com.tallalix.lockscreen.levect.R
import databinding.ToolDialogBinding
import app.lockscreen.tool.ToolDragCallback
import app.lockscreen.tool.ToolIntentLauncher
import app.lockscreen.tool.ToolItemDecoration
import app.lockscreen.tool.ToolOrderCollector
import app.lockscreen.tool.ToolStringSink
import app.privacy.ClickHandler
import ui.base.ClickListener

class ToolPanel(
    val context: Context,
    dataStoreContext: Context,
    lifecycle: LifecycleRegistry,
    binding: ToolDialogBinding,
    val onVisibilityChanged: (Boolean) -> Unit,
) {
    val lifecycle: Lifecycle = lifecycle

    lateinit var binding: ToolDialogBinding
    val adapter = ToolLabelAdapter()

    var tools: List<ToolItem>? = null

    val dataStore = dataStoreContext.toolOrderStore
    val orderFlow = dataStore.data

    var bottomSpace = 16

    /**
     * Acts only while the root is visible, so a second call neither resubmits the list nor reports
     * false again. If tools is null, the adapter keeps whatever it is showing.
     */
    fun hide() {
        if (binding.root.visibility == View.VISIBLE) {
            tools?.let {
                adapter.submitList(it)
            }
            binding.root.visibility = View.GONE
            onVisibilityChanged(false)
        }
    }

    init {
        // Created before binding is assigned, so its constructor must not read the lateinit
        // binding.
        val itemDecoration = ToolItemDecoration(this)

        this.binding = binding

        bottomSpace = context.resources.getDimensionPixelSize(R.dimen.tool_bottom_space)

        binding.background.setOnClickListener { hide() }
        binding.close.setOnClickListener(ClickListener(this, 2))

        binding.toolList.apply {
            layoutManager = GridLayoutManager(this.context, 4)
            adapter = this@ToolPanel.adapter
            addItemDecoration(itemDecoration)

            ItemTouchHelper(ToolDragCallback(this@ToolPanel)).attachToRecyclerView(this)
        }

        val toolMap = ToolItem.ToolItemFactory.buildItems(
            context, ToolStringSink, ToolIntentLauncher(this)
        )
        binding.reset.setOnClickListener(ClickHandler(this, toolMap, 3))

        lifecycle.coroutineScope.launchWhenResumed { ToolOrderCollector(this@ToolPanel, toolMap).collect() }

        binding.edit.setOnClickListener { view ->
            view.context.startActivity(Intent(view.context, ToolEditActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The extra is added only once tools is set. Each map entry becomes a display item
                // marked shown when a tool with its key is in tools: for example, five entries
                // with two shown keys give five items, two of them flagged true.
                tools?.let {
                    putParcelableArrayListExtra(
                        "editTools",
                        toolMap.mapTo(ArrayList()) { (k, v) ->
                            val shownTool = it.find { tool ->
                                tool.key == v.key
                            }

                            ToolItemDisplay(k, v.label, v.iconRes, shownTool != null)
                        }
                    )
                }
            })
        }
    }
}
