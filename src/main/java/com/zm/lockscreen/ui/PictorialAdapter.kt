/*
 * Backs an endlessly looping RecyclerView whose pages are either pictorial (magazine) items or one
 * of two app-ad layouts. The count reports Integer.MAX_VALUE whenever data exists, and every
 * adapter position is folded back into the shared data list by modulo, measured from scrollOffset.
 * onCreateViewHolder inflates the layout for the item's type, requires each listed child view and
 * builds a binding and holder. onBindViewHolder resolves the item and hands it to the holder's
 * bind. Subclasses supply install checks, ad refresh, ad opening and prompts, which the holders'
 * click handlers and binds call.
 */
package com.zm.lockscreen.ui

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.RequestManager
import com.tallalix.lockscreen.ads.splash.SplashNestedAds
import com.tallalix.lockscreen.levect.R
import com.zm.lockscreen.AdItem
import com.zm.lockscreen.PictorialAdItem
import com.zm.lockscreen.PictorialSplashAd
import com.zm.lockscreen.model.response.pictorials.ads.AppPermissionsInfo
import com.zm.lockscreen.model.response.pictorials.ads.PictorialAd
import com.zm.lockscreen.ui.view.LoopSwitchImage2
import com.zm.lockscreen.ui.view.LoopSwitchImage3
import databinding.ItemAdABinding
import databinding.ItemAdBBinding
import databinding.ItemMagazineBinding
import image.ImageItem
import app.privacy.ClickHandler
import app.panel.ActionClickListener
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * width and height are the pixel size the ad holders fit template coordinates into; glide is
 * handed to every holder for image loading.
 */
abstract class PictorialAdapter(
    val glide: RequestManager,
    val width: Int,
    val height: Int
) : RecyclerView.Adapter<PictorialAdapter.BaseViewHolder>() {

    /**
     * Holds the real, finite list of pages; every position lookup indexes into it.
     */
    val datas: ArrayList<AdItem> = ArrayList()
    /**
     * Refers to the same ArrayList as datas rather than a copy, so a change through either name is
     * seen by both.
     */
    val items: ArrayList<AdItem> = datas

    /**
     * Starting offset placed mid-range (1073741823), so the list can scroll a very long way in
     * either direction before reaching position 0 or the end.
     */
    val initialOffset: Int = Integer.MAX_VALUE / 2
    /**
     * Position that maps to data index 0; changing it shifts which item every position shows.
     */
    var scrollOffset: Int = initialOffset
    var lastOffset: Int = initialOffset
    var lastPosition = 0
    val cachedItems: ArrayList<AdItem> = ArrayList()

    /**
     * Reports zero for an empty list so nothing is laid out, otherwise an effectively endless
     * count.
     */
    final override fun getItemCount(): Int {
        return if (items.isEmpty()) 0 else Integer.MAX_VALUE
    }

    /**
     * Several positions share one data index, so they also share this ID.
     */
    final override fun getItemId(position: Int): Long {
        return getCurrentRealPos(position).toLong()
    }

    // Maps a position of the endless list to an index in the data list
    fun getCurrentRealPos(position: Int): Int {
        // An empty list returns index 0, which getItem would still read from, so binding only
        // happens while data exists.
        return if (items.isNotEmpty()) {
            // Kotlin's % keeps the dividend's sign; e.g. size 3, scrollOffset 1073741823, position
            // 1073741822 gives -1, then (-1 + 3).mod(3) = 2, the last item.
            val remainder = (position - scrollOffset) % items.size
            (remainder + items.size).mod(items.size)
        } else {
            0
        }
    }

    /**
     * Throws if datas is empty, since index 0 does not exist then.
     */
    fun getItem(position: Int): AdItem {
        return datas[getCurrentRealPos(position)]
    }

    /**
     * The item's own type picks the layout, so it must equal one of the TYPE constants or
     * onCreateViewHolder throws.
     */
    final override fun getItemViewType(position: Int): Int {
        return getItem(position).type
    }

    /**
     * Each branch throws a NullPointerException naming the resource if a required child is absent,
     * so a layout change must keep every looked-up ID.
     */
    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            TYPE_MAGAZINE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_magazine, parent, false)
                val adContainer = ViewBindings.findChildViewById<FrameLayout>(view, R.id.ad_container)
                    ?: throw missingViewException(view, R.id.ad_container)
                val image = ViewBindings.findChildViewById<LoopSwitchImage2>(view, R.id.image)
                    ?: throw missingViewException(view, R.id.image)
                val ivAdClose = ViewBindings.findChildViewById<TextView>(view, R.id.iv_ad_close)
                    ?: throw missingViewException(view, R.id.iv_ad_close)
                val splashContainer =
                    ViewBindings.findChildViewById<RelativeLayout>(view, R.id.splash_container)
                        ?: throw missingViewException(view, R.id.splash_container)
                // Not kept in the binding, but the lookup still makes the layout's tv_title
                // mandatory.
                ViewBindings.findChildViewById<TextView>(view, R.id.tv_title)
                    ?: throw missingViewException(view, R.id.tv_title)
                // The inflated root must be a ConstraintLayout, or this cast throws
                // ClassCastException.
                val itemBinding = ItemMagazineBinding(
                    view as ConstraintLayout, adContainer, image, ivAdClose, splashContainer
                )
                MagazineViewHolder(glide, itemBinding)
            }
            TYPE_AD_A -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_ad_a, parent, false)
                ViewBindings.findChildViewById<CardView>(view, R.id.cardView)
                    ?: throw missingViewException(view, R.id.cardView)
                val image = ViewBindings.findChildViewById<LoopSwitchImage2>(view, R.id.image)
                    ?: throw missingViewException(view, R.id.image)
                ViewBindings.findChildViewById<ImageView>(view, R.id.iv_ad)
                    ?: throw missingViewException(view, R.id.iv_ad)
                val ivAdImg = ViewBindings.findChildViewById<LoopSwitchImage2>(view, R.id.iv_ad_img)
                    ?: throw missingViewException(view, R.id.iv_ad_img)
                val ivIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_icon)
                    ?: throw missingViewException(view, R.id.iv_icon)
                val test = ViewBindings.findChildViewById<TextView>(view, R.id.test)
                    ?: throw missingViewException(view, R.id.test)
                val tvDeveloper = ViewBindings.findChildViewById<TextView>(view, R.id.tv_developer)
                    ?: throw missingViewException(view, R.id.tv_developer)
                val tvInstall = ViewBindings.findChildViewById<TextView>(view, R.id.tv_install)
                    ?: throw missingViewException(view, R.id.tv_install)
                val tvName = ViewBindings.findChildViewById<TextView>(view, R.id.tv_name)
                    ?: throw missingViewException(view, R.id.tv_name)
                val tvPermission = ViewBindings.findChildViewById<TextView>(view, R.id.tv_permission)
                    ?: throw missingViewException(view, R.id.tv_permission)
                val tvPrivacy = ViewBindings.findChildViewById<TextView>(view, R.id.tv_privacy)
                    ?: throw missingViewException(view, R.id.tv_privacy)
                val tvVersion = ViewBindings.findChildViewById<TextView>(view, R.id.tv_version)
                    ?: throw missingViewException(view, R.id.tv_version)
                val itemBinding = ItemAdABinding(
                    view as ConstraintLayout, image, ivAdImg, ivIcon, test, tvDeveloper,
                    tvInstall, tvName, tvPermission, tvPrivacy, tvVersion
                )
                AdAViewHolder(glide, itemBinding)
            }
            TYPE_AD_B -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_ad_b, parent, false)
                ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.ct_bottom)
                    ?: throw missingViewException(view, R.id.ct_bottom)
                val image = ViewBindings.findChildViewById<LoopSwitchImage3>(view, R.id.image)
                    ?: throw missingViewException(view, R.id.image)
                ViewBindings.findChildViewById<ImageView>(view, R.id.iv_ad)
                    ?: throw missingViewException(view, R.id.iv_ad)
                val ivIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_icon)
                    ?: throw missingViewException(view, R.id.iv_icon)
                val tvDeveloper = ViewBindings.findChildViewById<TextView>(view, R.id.tv_developer)
                    ?: throw missingViewException(view, R.id.tv_developer)
                val tvInstall = ViewBindings.findChildViewById<TextView>(view, R.id.tv_install)
                    ?: throw missingViewException(view, R.id.tv_install)
                val tvName = ViewBindings.findChildViewById<TextView>(view, R.id.tv_name)
                    ?: throw missingViewException(view, R.id.tv_name)
                val tvPermission = ViewBindings.findChildViewById<TextView>(view, R.id.tv_permission)
                    ?: throw missingViewException(view, R.id.tv_permission)
                val tvPrivacy = ViewBindings.findChildViewById<TextView>(view, R.id.tv_privacy)
                    ?: throw missingViewException(view, R.id.tv_privacy)
                val tvVersion = ViewBindings.findChildViewById<TextView>(view, R.id.tv_version)
                    ?: throw missingViewException(view, R.id.tv_version)
                val itemBinding = ItemAdBBinding(
                    view as ConstraintLayout, image, ivIcon, tvDeveloper, tvInstall,
                    tvName, tvPermission, tvPrivacy, tvVersion
                )
                AdBViewHolder(glide, itemBinding)
            }
            else -> {
                // Reached for any type value other than 1, 2 or 3.
                throw Exception("Magazine type error")
            }
        }
    }

    /**
     * The holder type was chosen from the same item's type, so each holder's bind cast matches
     * what it receives.
     */
    final override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Base bind does nothing; each subclass overrides it to fill its views.
     */
    open class BaseViewHolder(itemView: ConstraintLayout) :
        RecyclerView.ViewHolder(itemView) {
        open fun bind(item: AdItem) {}
    }

    /**
     * Shows a slideshow of pictorial images and manages a splash ad hosted in the same page.
     */
    inner class MagazineViewHolder(
        glide: RequestManager, val binding: ItemMagazineBinding
    ) : BaseViewHolder(binding.root) {

        /**
         * Stays null until the first bind, so a close tap before that does nothing.
         */
        var item: AdItem? = null

        init {
            binding.image.apply {
                this.glide = glide
                setOnClickListener { refreshAds() }
            }
            // Tapping close reports the close to the attached splash ad, instead of destroying it
            // as a rebind does.
            binding.ivAdClose.setOnClickListener {
                item?.let { resetSplash(binding, it as PictorialSplashAd, true) }
            }
        }

        override fun bind(item: AdItem) {
            this.item = item as PictorialSplashAd
            // A recycled view may still carry the previous page's splash ad, so it is removed and
            // destroyed before new content is shown.
            resetSplash(binding, item, false)
            binding.image.apply {
                // Each pictorial entry becomes one image with its watermark.
                visibility = View.INVISIBLE
                urls = item.pictorial.pictorials.map { ImageItem(it.backgroundUrl, it.watermarkUrl) }
            }
        }
    }

    /**
     * T is erased at runtime, so the cast in bind does not check anything; subclasses using AdItem
     * cast to PictorialAdItem themselves and throw there on a mismatch.
     */
    abstract inner class TemplateViewHolder<T : AdItem>(root: ConstraintLayout) :
        BaseViewHolder(root) {
        /**
         * Set only in bindTemplate; click handlers read it, so they rely on bind having run first.
         */
        lateinit var ad: PictorialAd

        abstract fun bindTemplate(item: T)

        final override fun bind(item: AdItem) {
            @Suppress("UNCHECKED_CAST")
            bindTemplate(item as T)
        }
    }

    /**
     * Shows an ad image scaled and placed over the background to match the ad's first template.
     */
    inner class AdAViewHolder(
        val glide: RequestManager, val binding: ItemAdABinding
    ) : TemplateViewHolder<AdItem>(binding.root) {

        val resources: Resources = binding.root.context.resources
        /**
         * Lazily read so resources are only looked up when first needed, once per holder.
         */
        private val minMargin: Int by lazy { resources.getDimensionPixelSize(R.dimen.minium_margin) }
        private val iconOptions: RequestOptions by lazy {
            val roundedCorners =
                RoundedCorners(resources.getDimensionPixelSize(R.dimen.icon_round))
            RequestOptions().transform(roundedCorners)
        }

        init {
            binding.image.apply {
                this.glide = this@AdAViewHolder.glide
                setOnClickListener { refreshAds() }
            }

            binding.ivAdImg.glide = glide

            binding.tvInstall.setOnClickListener { showAd(ad) }

            binding.tvPermission.setOnClickListener(ClickHandler(this@PictorialAdapter, this, 1))

            binding.tvPrivacy.setOnClickListener(ActionClickListener(this@PictorialAdapter, this, 1))
        }

        override fun bindTemplate(item: AdItem) {
            // Throws ClassCastException if an item of this type is not a PictorialAdItem.
            val pictorialAd = (item as PictorialAdItem).pictorialAd
            ad = pictorialAd

            binding.image.urls = pictorialAd
                .bgImgUrls
                .map(::ImageItem)

            val imgUrl = pictorialAd.adImgUrls.map(::ImageItem)
            binding.ivAdImg.urls = imgUrl

            binding.tvName.text = pictorialAd.name
            binding.tvVersion.text = pictorialAd.version
            binding.tvDeveloper.text = pictorialAd.developer
            glide.asDrawable().apply(iconOptions).load(pictorialAd.iconUrl).into(binding.ivIcon)

            // 适配广告位置大小
            val info = ad.templates[0]
            // templates must be non-empty. Scale fits the template background inside the view: bgW
            // 1080, bgH 2340 on 720x1440 gives scaleX 1.5 and scaleY 1.625, so scale 1.5 and an
            // adW 600 ad becomes 400 px wide.
            val scaleX = info.bgW.toFloat() / width
            val scaleY = info.bgH.toFloat() / height
            val scale = minOf(scaleX, scaleY)
            binding.ivAdImg.apply {
                val param = layoutParams as ConstraintLayout.LayoutParams
                param.width = (info.adW / scale).toInt()
                param.height = (info.adH / scale).toInt()
                // Margins are twice the distance between the ad's centre and the background's
                // centre, scaled; left 240, adW 600, bgW 1080 gives (480 + 600 - 1080) / 1.5 = 0.
                param.leftMargin = ((info.left * 2 + info.adW - info.bgW) / scale).toInt()
                param.topMargin = ((info.top * 2 + info.adH - info.bgH) / scale).toInt()

                // 防止广告超出屏幕
                val limitWidth = width - param.width - minMargin
                // Keeps the margin within ±limitWidth; e.g. width 720, ad 400, minMargin 20 gives
                // 300, so 350 becomes 300 and -350 becomes -300.
                param.leftMargin =
                    if (param.leftMargin <= limitWidth) {
                        if (param.leftMargin < -limitWidth) -limitWidth else param.leftMargin
                    } else {
                        limitWidth
                    }

                val limitHeight = height - param.height - minMargin
                param.topMargin =
                    if (param.topMargin <= limitHeight) {
                        if (param.topMargin < -limitHeight) -limitHeight else param.topMargin
                    } else {
                        limitHeight
                    }

                // Reassigning the params asks the view to lay out again with the new size and
                // margins.
                layoutParams = param
            }

            // Label depends on whether the ad's package is installed, as reported by the subclass.
            binding.tvInstall.setText(
                if (isInstalled(pictorialAd.`package`)) {
                    R.string.launch
                } else {
                    R.string.install
                }
            )
        }
    }

    /**
     * Same as the A holder except there is no overlay ad image or layout fitting, and the privacy
     * tap goes straight to showPrivacyPrompt with the ad's policy URL.
     */
    inner class AdBViewHolder(
        val glide: RequestManager, val binding: ItemAdBBinding
    ) : TemplateViewHolder<AdItem>(binding.root) {

        private val iconOptions: RequestOptions by lazy {
            val roundedCorners =
                RoundedCorners(binding.root.context.resources.getDimensionPixelSize(R.dimen.icon_round2))
            RequestOptions().transform(roundedCorners)
        }

        init {
            binding.image.apply {
                this.glide = this@AdBViewHolder.glide
                setOnClickListener { refreshAds() }
            }

            binding.tvInstall.setOnClickListener { showAd(ad) }

            binding.tvPermission.setOnClickListener(ClickHandler(this@PictorialAdapter, this, 2))

            binding.tvPrivacy.setOnClickListener { showPrivacyPrompt(ad.policyUrl) }
        }

        /**
         * Only the icon and text need binding here; the background slideshow takes its urls as in
         * the A holder.
         */
        override fun bindTemplate(item: AdItem) {
            val pictorialAd = (item as PictorialAdItem).pictorialAd
            ad = pictorialAd

            binding.image.urls = pictorialAd
                .bgImgUrls
                .map(::ImageItem)

            glide.load(pictorialAd.iconUrl).apply(iconOptions).into(binding.ivIcon)

            binding.tvName.text = pictorialAd.name
            binding.tvVersion.text = pictorialAd.version
            binding.tvDeveloper.text = pictorialAd.developer

            binding.tvInstall.setText(
                if (isInstalled(pictorialAd.`package`)) {
                    R.string.launch
                } else {
                    R.string.install
                }
            )
        }
    }

    /**
     * Hooks the subclass must provide: the holders call isInstalled during bind, refreshAds on
     * background taps, showAd from the install button and showPrivacyPrompt from the B privacy
     * button.
     */
    abstract fun isInstalled(pkg: String): Boolean
    abstract fun refreshAds()
    abstract fun showAd(pictorialAd: PictorialAd)
    abstract fun showPrivacyPrompt(url: String)
    abstract fun showPermissionPrompt(permissions: List<AppPermissionsInfo>)

    companion object {
        // Clears the splash state of a magazine page: unmarks the ad, hides its container, empties
        // the ad container and ends any SplashNestedAds kept as the container's tag.
        fun resetSplash(
            binding: ItemMagazineBinding,
            splashAd: PictorialSplashAd,
            isCloseByUser: Boolean
        ) {
            splashAd.marked = false
            binding.splashContainer.visibility = View.GONE
            // Views are only removed when there is something to remove.
            if (binding.adContainer.childCount > 0) {
                binding.adContainer.removeAllViews()
            }
            (binding.splashContainer.getTag(R.id.splash_container) as? SplashNestedAds)?.apply {
                // A user close goes through the ad's close handling; any other reset destroys it.
                if (isCloseByUser) {
                    whenClickCloseAd()
                } else {
                    destroy()
                }
                // Clearing the tag stops a later reset from closing or destroying the same ad a
                // second time.
                binding.splashContainer.setTag(R.id.splash_container, null)
            }
        }

        // The message carries the full resource name of the missing ID, to identify which view the
        // layout lacks.
        private fun missingViewException(view: View, id: Int): NullPointerException {
            return NullPointerException(
                "Missing required view with ID: ".plus(view.resources.getResourceName(id))
            )
        }

        // View type values matched against AdItem.type; these three are the only types
        // onCreateViewHolder accepts.
        const val TYPE_MAGAZINE = 1
        const val TYPE_AD_A = 2
        const val TYPE_AD_B = 3
    }
}
