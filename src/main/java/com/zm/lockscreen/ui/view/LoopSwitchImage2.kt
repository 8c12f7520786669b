/*
 * Cycles through a list of ImageItem entries, flipping every three seconds with one-second fades,
 * and loads each image and any watermark with a Glide RequestManager. Assigning urls swaps the
 * data and refreshes the adapter, and glide must be set before the first view is built. Clicks
 * bypass the normal View path: the listener is only stored, and a single tap recognised by the
 * gesture detector calls it.
 */
package com.zm.lockscreen.ui.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterViewFlipper
import android.widget.BaseAdapter
import androidx.core.view.GestureDetectorCompat
import com.bumptech.glide.RequestManager
import com.tallalix.lockscreen.levect.R
import databinding.ItemImageBinding
import image.ImageItem

class LoopSwitchImage2(context: Context, attrs: AttributeSet?) :
    AdapterViewFlipper(context, attrs, 0, 0), GestureDetector.OnGestureListener {
    private val gestureDetector: GestureDetectorCompat = GestureDetectorCompat(context, this)

    private val imageAdapter = ImageAdapter()

    var urls = emptyList<ImageItem>()
        set(value) {
            field = value
            // Auto start is read when the flipper attaches to a window, so an empty list at that
            // point does not begin flipping.
            isAutoStart = value.isNotEmpty()
            imageAdapter.notifyDataSetChanged()
        }

    init {
        adapter = imageAdapter

        flipInterval = 3000
        setAnimateFirstView(false)

        // A null target works because the flipper points each animator at the view entering or
        // leaving.
        outAnimation = ObjectAnimator.ofFloat(null, ALPHA, 1f, 0f).apply {
            duration = 1000
        }
        inAnimation = ObjectAnimator.ofFloat(null, ALPHA, 0f, 1f).apply {
            duration = 1000
        }
    }

    inner class ImageAdapter : BaseAdapter() {
        override fun getCount() = urls.size

        /**
         * Positions at or past the end get an item of two empty strings instead of throwing.
         */
        override fun getItem(position: Int): ImageItem {
            return if (urls.isNotEmpty() && position < urls.size) urls[position] else ImageItem(
                "",
                ""
            )
        }

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return (convertView ?: LayoutInflater.from(parent.context)
                .inflate(R.layout.item_image, parent, false)).let {
                val binding = ItemImageBinding.bind(it)
                val item = getItem(position)

                binding.image.setImageDrawable(null)

                // Inside the inner adapter this resolves to the flipper's own visibility, not the
                // item view's.
                visibility = VISIBLE

                glide.asDrawable().dontAnimate().load(item.url).centerCrop().into(binding.image)

                if (item.watermark.isNotEmpty()) {
                    glide.asDrawable().dontAnimate().load(item.watermark).fitCenter().into(binding.watermark)

                    binding.watermark.visibility = VISIBLE
                } else {
                    // Hiding it here stops a reused view from keeping a watermark from an earlier
                    // item.
                    binding.watermark.visibility = GONE
                }

                binding
            }.root
        }
    }

    lateinit var glide: RequestManager

    var clickListener: OnClickListener? = null

    override fun setOnClickListener(l: OnClickListener?) {
        this.clickListener = l
    }

    /**
     * Returning true only when a listener exists keeps the detector tracking the gesture; without
     * one, touches are left to other views.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return clickListener != null
    }

    override fun onShowPress(e: MotionEvent) {

    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        clickListener?.onClick(this)

        return clickListener != null
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {

    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(ev)

    }
}
