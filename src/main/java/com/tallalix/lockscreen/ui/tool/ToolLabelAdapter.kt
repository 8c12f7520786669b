/*
 * Shows tool items as an icon with a text label, building holders the same way as ToolAdapter but
 * with a ConstraintLayout root. Unlike ToolAdapter, it attaches no click listener, so its cells
 * only display items.
 */
package com.tallalix.lockscreen.ui.tool

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.tallalix.lockscreen.levect.R
import databinding.ItemTool2Binding

class ToolLabelAdapter : ListAdapter<ToolItem, RecyclerView.ViewHolder>(ToolItem.DIFF_CALLBACK) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LabelViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tool2, parent, false)
        // id reported when a required child view is missing
        var missingId = R.id.icon
        val icon = ViewBindings.findChildViewById<ImageView>(view, R.id.icon)
        if (icon != null) {
            // If icon is found but tv_label is not, the exception below names tv_label.
            missingId = R.id.tv_label
            val tvLabel = ViewBindings.findChildViewById<TextView>(view, R.id.tv_label)
            if (tvLabel != null) {
                // Throws ClassCastException if the layout root is not a ConstraintLayout.
                val layout = view as ConstraintLayout
                return LabelViewHolder(ItemTool2Binding(layout, icon, tvLabel))
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder, position: Int
    ) {
        val holder = holder as LabelViewHolder
        val item = (getItem(position))
        val binding = holder.binding
        binding.icon.setImageResource(item.iconRes)
        // Icon and label are both reset on every bind, so a recycled holder shows only the current
        // item.
        binding.tvLabel.text = item.label
    }

    class LabelViewHolder(
        val binding: ItemTool2Binding
    ) : RecyclerView.ViewHolder(binding.root)
}
