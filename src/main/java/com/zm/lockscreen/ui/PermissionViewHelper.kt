/*
 * Controls a dialog that lists app permissions in a RecyclerView, capped at a maximum height. show
 * fills the list and makes the dialog visible, and hide removes it. The owner is told about each
 * change through onVisibilityChanged. Each row binds its title and description views by ID lookup.
 */
package com.zm.lockscreen.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bytedance.msdk.base.a_2
import com.tallalix.lockscreen.levect.R
import com.zm.lockscreen.model.response.pictorials.ads.AppPermissionsInfo
import databinding.PermissionDialogBinding
import databinding.PermissionItemBinding
import ui.base.ClickListener

class PermissionViewHelper(
    private val binding: PermissionDialogBinding,
    private val onVisibilityChanged: (visible: Boolean) -> Unit
) {

    private var visible = false

    init {
        binding.closeButton.setOnClickListener(ClickListener(this, 5))
        binding.recyclerView.also {
            // Read once, so the cap stays fixed for the life of this helper.
            val maxHeight = it.context.resources.getDimensionPixelSize(R.dimen.max_height_for_dialog)
            it.adapter = PermissionAdapter()
            // With no item animator, rows change without animation when a new list is submitted.
            it.itemAnimator = null
            it.layoutManager = object : LinearLayoutManager(it.context) {
                // Clamps the measured height and keeps the spec mode. For example, with a 600 px
                // cap a 900 px spec becomes 600, while a 400 px spec is left unchanged.
                override fun setMeasuredDimension(widthSpec: Int, heightSpec: Int) {
                    val oldHeight = View.MeasureSpec.getSize(heightSpec)
                    val height = if (oldHeight > maxHeight) {
                        View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.getMode(heightSpec))
                    } else {
                        heightSpec
                    }
                    super.setMeasuredDimension(widthSpec, height)
                }
            }
        }
    }

    fun hide() {
        // Returns early when the dialog is not shown, so the callback fires only on a real change
        // to hidden.
        if (binding.root.visibility != View.VISIBLE) {
            return
        }

        visible = false

        binding.root.visibility = View.GONE

        onVisibilityChanged(visible)
    }

    /**
     * Unlike hide, this always notifies, even if the dialog is already visible. It notifies before
     * the view becomes visible, then submits the list, which ListAdapter diffs with
     * AppPermissionsInfo.diff.
     */
    fun show(permissions: List<AppPermissionsInfo>) {
        visible = true

        onVisibilityChanged(visible)

        binding.root.visibility = View.VISIBLE

        (binding.recyclerView.adapter as PermissionAdapter).submitList(permissions)
    }

    private inner class PermissionAdapter :
        ListAdapter<AppPermissionsInfo, RecyclerView.ViewHolder>(AppPermissionsInfo.diff) {
        inner class PermissionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Finds the description first and then the title. id is reassigned between lookups, so
             * the exception names whichever view was missing. The root is cast to LinearLayout, so
             * the item layout must have a LinearLayout root.
             */
            val binding: PermissionItemBinding = run {
                var id = com.tallalix.lockscreen.ads.R.id.tv_permission_description
                val description = ViewBindings.findChildViewById<TextView>(itemView, id)
                if (description != null) {
                    id = com.tallalix.lockscreen.ads.R.id.tv_permission_title
                    val title = ViewBindings.findChildViewById<TextView>(itemView, id)
                    if (title != null) {
                        return@run PermissionItemBinding(itemView as LinearLayout, description, title)
                    }
                }
                val resourceName = itemView.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: " + resourceName)
            }
        }

        /**
         * attachToRoot is false because RecyclerView attaches the row itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return PermissionViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_permission, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever creates PermissionViewHolder.
            val viewHolder = holder as PermissionViewHolder
            val item = getItem(position)
            a_2.E(item.toString())
            viewHolder.binding.title.text = item.name
            viewHolder.binding.description.text = item.description
        }
    }
}
