/*
 * Shows permission entries in a RecyclerView, with one row per item holding an icon, a title and a
 * description. onCreateViewHolder inflates the row layout and finds its three child views to build
 * the binding. onBindViewHolder then fills those views from the item at that position. A tinted
 * icon only works when the concrete subclass is PrivacyDialogFragment.Adapter, because its
 * fragment supplies the context and the tint colour.
 */
package privacy

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import com.tallalix.lockscreen.levect.R

import privacydialog.PermissionItem
import app.privacy.PrivacyDialogFragment
import databinding.PrivacyItemPermissionBinding

internal abstract class PermissionAdapter : ListAdapter<PermissionItem, RecyclerView.ViewHolder>(
    object : DiffUtil.ItemCallback<PermissionItem>() {
        /**
         * Identity uses full equality, so an item whose fields change counts as a removal plus an
         * insertion, not as the same row with new contents.
         */
        override fun areItemsTheSame(oldItem: PermissionItem, newItem: PermissionItem): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: PermissionItem, newItem: PermissionItem): Boolean {
            return oldItem == newItem
        }
    }
) {

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder returns nothing but PermissionViewHolder.
        holder as PermissionViewHolder
        val item = getItem(position)

        // bind data to views
        holder.binding.apply {
            if (item.tint) {
                // A tinted item bound by any other subclass fails here with ClassCastException.
                val fragment =
                    (this@PermissionAdapter as PrivacyDialogFragment.Adapter).fragment
                // mutate() gives this drawable its own state, so setTint does not recolour other
                // drawables loaded from the same resource. The !! throws if no drawable is found.
                val d = fragment.requireContext().getDrawable(item.icon)!!
                    .let(DrawableCompat::wrap)
                    .mutate()
                d.setTint(PrivacyDialogFragment.resolveColor(fragment, R.attr.privacy_bg_agree))
                ivIcon.setImageDrawable(d)
            } else {
                ivIcon.setImageResource(item.icon)
            }

            tvTitle.text = item.title
            tvDesc.text = item.desc
        }
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // create a new view holder which inflate item view
        val view = LayoutInflater.from(parent.context).inflate(R.layout.privacy_item_permission, parent, false)
        // missingId always holds the ID being looked up, so the exception names the first view
        // that is missing, checked in the order iv_icon, tv_desc, tv_title.
        var missingId = R.id.iv_icon
        val ivIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_icon)
        if (ivIcon != null) {
            missingId = R.id.tv_desc
            val tvDesc = ViewBindings.findChildViewById<TextView>(view, R.id.tv_desc)
            if (tvDesc != null) {
                missingId = R.id.tv_title
                val tvTitle = ViewBindings.findChildViewById<TextView>(view, R.id.tv_title)
                if (tvTitle != null) {
                    // The layout root is assumed to be a ConstraintLayout, or the cast throws.
                    val binding = PrivacyItemPermissionBinding(view as ConstraintLayout, ivIcon, tvDesc, tvTitle)
                    return PermissionViewHolder(binding)
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    inner class PermissionViewHolder(val binding: PrivacyItemPermissionBinding) :
        RecyclerView.ViewHolder(binding.root)
}
