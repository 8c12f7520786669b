package com.tallalix.lockscreen.ui.tool

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.tallalix.lockscreen.levect.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Edits which tools show and in what order. The tools come from the "editTools" list the panel hands over
 * (without it, every tool that buildItems knows); the shown ones are listed first in the stored order. Save
 * stores the checked tools, top to bottom, as the new ToolOrder; the row shows the first four of them.
 */
class ToolEditActivity : AppCompatActivity() {
    private var tools: MutableList<ToolItemDisplay> = mutableListOf()
    private lateinit var rows: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tool_edit)
        rows = findViewById(R.id.tool_rows)!!
        val given: List<ToolItemDisplay>? = intent.getParcelableArrayListExtra("editTools")
        lifecycleScope.launch {
            val order = toolOrderStore.data.first().list
            val all = given ?: ToolItem.ToolItemFactory.buildItems(this@ToolEditActivity, {}, { _, _ -> })
                .map { (key, item) -> ToolItemDisplay(key, item.label, item.iconRes, key in order) }
            tools = all.sortedBy { if (it.shown && it.key in order) order.indexOf(it.key) else order.size }
                .toMutableList()
            showRows()
        }
        findViewById<Button>(R.id.tool_save)!!.setOnClickListener {
            val keys = tools.filter { it.shown }.map { it.key }
            lifecycleScope.launch {
                toolOrderStore.updateData { ToolOrder(keys) }
                finish()
            }
        }
    }

    private fun showRows() {
        rows.removeAllViews()
        tools.forEachIndexed { index, tool ->
            val row = LinearLayout(this)
            val iconSize = (40 * resources.displayMetrics.density).toInt()
            row.addView(ImageView(this).apply { setImageResource(tool.icon) }, LinearLayout.LayoutParams(iconSize, iconSize))
            row.addView(CheckBox(this).apply {
                text = tool.title
                isChecked = tool.shown
                setOnCheckedChangeListener { _, checked -> tool.shown = checked }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(Button(this).apply {
                setText(R.string.tool_up)
                isEnabled = index > 0
                setOnClickListener {
                    tools.add(index - 1, tools.removeAt(index))
                    showRows()
                }
            })
            rows.addView(row)
        }
    }
}
