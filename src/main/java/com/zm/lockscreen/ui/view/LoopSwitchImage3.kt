/*
 * Plays the same three-second, fading slideshow of ImageItem entries, but inflates the item_image2
 * layout and asks Glide for a size tied to the image view's width. Setting urls refreshes the
 * adapter and allows auto start only for a non-empty list, and glide has to be assigned before any
 * view is created. A single tap seen by the gesture detector calls the stored click listener.
 * Scrolls and flings are not consumed, so swipes never change the picture.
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
import databinding.ItemImage2Binding
import image.ImageItem

class LoopSwitchImage3(context: Context, attrs: AttributeSet?) :
    AdapterViewFlipper(context, attrs, 0, 0), GestureDetector.OnGestureListener {
    private val gestureDetector: GestureDetectorCompat = GestureDetectorCompat(context, this)

    private val imageAdapter = ImageAdapter()

    var urls = emptyList<ImageItem>()
        set(value) {
            field = value
            isAutoStart = value.isNotEmpty()
            imageAdapter.notifyDataSetChanged()
        }

    init {
        adapter = imageAdapter

        flipInterval = 3000
        setAnimateFirstView(false)

        outAnimation = ObjectAnimator.ofFloat(null, ALPHA, 1f, 0f).apply {
            duration = 1000
        }
        inAnimation = ObjectAnimator.ofFloat(null, ALPHA, 0f, 1f).apply {
            duration = 1000
        }
    }

    inner class ImageAdapter : BaseAdapter() {
        override fun getCount() = urls.size

        override fun getItem(position: Int): ImageItem {
            // An index beyond the list yields an item with two empty strings, so getView can still
            // run.
            return if (urls.isNotEmpty() && position < urls.size) urls[position] else ImageItem(
                "",
                ""
            )
        }

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return (convertView ?: LayoutInflater.from(parent.context)
                .inflate(R.layout.item_image2, parent, false)).let {
                val layout = ItemImage2Binding.bind(it)
                val item = getItem(position)

                // Clearing first keeps a recycled view from showing the previous picture while the
                // new one loads.
                layout.image.setImageDrawable(null)

                // This is the flipper's visibility, reached from the inner class, not the item
                // view's.
                visibility = VISIBLE

                // The requested size is the view's current width by three times that width; for
                // example, 300 px wide asks for 300 by 900.
                glide.asDrawable().dontAnimate().load(item.url).fitCenter()
                    .override(layout.image.width, layout.image.width * 3)
                    .centerCrop().into(layout.image)

                if (item.watermark.isNotEmpty()) {
                    glide.asDrawable().dontAnimate().load(item.watermark).fitCenter().into(layout.watermark)

                    layout.watermark.visibility = VISIBLE
                } else {
                    layout.watermark.visibility = GONE
                }

                layout
            }.root
        }
    }

    lateinit var glide: RequestManager

    var clickListener: OnClickListener? = null

    /**
     * The listener is kept here rather than passed to View, so only taps routed through the
     * gesture detector invoke it.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        this.clickListener = l
    }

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

    /**
     * Every event goes through the detector, whose answer comes from onDown and onSingleTapUp in
     * this class.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(ev)

    }
}
