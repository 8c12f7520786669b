/*
 * Shows tool items as icon cells in a RecyclerView, with an SVGA animation layer on the flashlight
 * cell. Construction starts decoding an SVGA asset with a callback that holds this adapter.
 * Binding reads videoItem, so cells bound before it is set show no video until they are bound
 * again. Each bind attaches a ToolItemClickListener built from the adapter, the item and the
 * binding.
 */
package com.tallalix.lockscreen.ui.tool

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bytedance.msdk.base.a_2
import com.tallalix.lockscreen.levect.R
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import databinding.ItemToolBinding
import app.lockscreen.tool.ToolItemClickListener
import app.lockscreen.tool.ToolVideoCallback

class ToolAdapter(
    val flashlightState: () -> Boolean
) :
    ListAdapter<ToolItem, RecyclerView.ViewHolder>(ToolItem.DIFF_CALLBACK) {

    /**
     * Stays null until something outside this class assigns it; while it is null, binding leaves
     * the SVGA view without a video.
     */
    var videoItem: SVGAVideoEntity? = null

    init {
        // 如果资源位于 assets/ 下，直接传文件名
        a_2.x = true
        val parser = SVGAParser.shareParser()
        parser.decodeFromAssets("flashLight.svga", ToolVideoCallback(this))
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tool, parent, false)
        // id reported when a required child view is missing
        var missingId = R.id.icon
        val icon = ViewBindings.findChildViewById<ImageView>(view, R.id.icon)
        if (icon != null) {
            // Tracks which lookup failed, so the exception below names svga_icon when only that
            // view is missing.
            missingId = R.id.svga_icon
            val svgaIcon = ViewBindings.findChildViewById<SVGAImageView>(view, R.id.svga_icon)
            if (svgaIcon != null) {
                // Throws ClassCastException if the layout root is not a RelativeLayout.
                val layout = view as RelativeLayout
                return ToolViewHolder(ItemToolBinding(layout, icon, svgaIcon))
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder, position: Int
    ) {
        val holder = holder as ToolViewHolder
        val item = (getItem(position))
        val isFlashlight = item.key == "key:FLASHLIGHT_TOGGLE"


        val binding = holder.binding
        // Set on every bind, because a recycled holder would otherwise keep the listener of its
        // previous item.
        binding.icon.setOnClickListener(
            ToolItemClickListener(
                this,
                item,
                isFlashlight,
                binding
            )
        )
        val svga: SVGAImageView = binding.svgaIcon
        // Both branches set visibility, so a recycled cell does not keep the previous item's
        // state; the SVGA view shows only for an animated flashlight item.
        if (!isFlashlight || !item.animated) {
            svga.visibility = View.GONE
        } else {
            svga.visibility = View.VISIBLE
            if (svga.loops != 1 && videoItem != null) {
                svga.setVideoItem(videoItem)
                // Jumps to the last frame without starting playback.
                svga.stepToPercentage(1.0, false)
            }
        }
        binding.icon.setImageResource(item.iconRes)
    }

    class ToolViewHolder(
        val binding: ItemToolBinding
    ) : RecyclerView.ViewHolder(binding.root)


    companion object {
        const val VIEW_TYPE = 0
    }
}
