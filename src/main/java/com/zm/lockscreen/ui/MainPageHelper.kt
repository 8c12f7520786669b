/*
 * Drives one magazine page through a lifecycle run by hand. doCreate registers the data-service
 * receiver and builds the adapter and MagazineUpdateHelper; createView then inflates the binding,
 * wires the pager, tool row and bottom panel into MagazineController, and queues the collectors
 * and the first load. onScreenOn and onScreenOff move both the page's registry and the view
 * owner's registry between STARTED and RESUMED. Data-service broadcasts call into
 * updateHelper.loadData and the panel, while a second receiver turns finished downloads into an
 * install intent passed to host.unlock. doCreate must run before createView, which reads the
 * lateinit adapter and updateHelper it sets.
 */
package com.zm.lockscreen.ui

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import app.boot.CommunicationReceiver
import app.panel.BottomPanelHitTest
import app.panel.CanShowPanel
import app.panel.DrawableObserveContinuation
import app.panel.FlashlightWatcher
import app.panel.MagazineBottomUpdater
import app.panel.MagazineFlagSetter
import app.panel.MainPageHost
import app.panel.PanelDragListener
import app.panel.PanelHelper
import app.panel.PanelVisibilityUpdater
import app.panel.PictorialClickHandler
import app.panel.ToolOrderLoader
import app.panel.ToolTextCollector
import app.panel.ToolVisibilityCollector
import app.panel.VideoItemCallback
import app.panel.VisibilityObserver
import app.panel.emit
import com.bumptech.glide.Glide
import com.bytedance.msdk.base.a_2
import com.opensource.svgaplayer.SVGAParser
import com.tallalix.lockscreen.TallalixLockscreenConfiguration
import com.tallalix.lockscreen.levect.R
import com.tallalix.lockscreen.ui.tool.ToolAdapter
import com.tallalix.lockscreen.ui.tool.ToolItem
import com.tallalix.lockscreen.ui.tool.ToolPanel
import com.zm.lockscreen.AdItem
import com.zm.lockscreen.DataRequestService
import com.zm.lockscreen.PictorialSplashAd
import com.zm.lockscreen.model.response.pictorials.Pictorial
import com.zm.lockscreen.model.response.pictorials.ads.AppPermissionsInfo
import com.zm.lockscreen.model.response.pictorials.ads.PictorialAd
import com.zm.lockscreen.ui.permission.PermissionDialogActivity
import config.PanelConfig
import databinding.MainPageBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import source.PictorialInfoProvider

/**
 * The magazine page: its lifecycle and scope, the pager of pictorial and ad pages, the bottom panel with the tool
 * row, and the receivers for the data service's and the downloads' broadcasts. Shown by the keyguard plug-in
 * (MainPage) and by read mode (MainActivity2), each through its own [MainPageHost].
 */
open class MainPageHelper(val host: MainPageHost) : LifecycleOwner, PictorialInfoProvider {

    /** Read mode (MainActivity2) makes the page in its onCreate without a separate create step. */
    constructor(activity: Context, host: MainPageHost) : this(host) {
        // The primary constructor does not call doCreate, so this one must, or createView would
        // hit the uninitialized lateinit adapter and updateHelper.
        doCreate()
    }

    /** One lifecycle state of the page: 2 the magazine is in front (active), 3 it is not. */
    data class LoadState(val state: Int) {
        /**
         * Any state other than 2 counts as inactive, and the stateLiveData observer in createView
         * then calls host.resumeContent.
         */
        val active: Boolean get() = state == 2
    }

    /** The page view's own lifecycle, from createView to onDestroyView. */
    inner class PageOwner : LifecycleOwner {
        /**
         * Kept apart from lifecycleRegistry so the view's observers can end in onDestroyView while
         * the page itself stays alive; createView makes a new one each time.
         */
        val registry = LifecycleRegistry(this)
        override fun getLifecycle(): Lifecycle = registry
    }

    /** Switches between the lock stage (current pictorial with its card) and the magazine (the pager). */
    inner class PageController {
        /**
         * Runs whenever an active LoadState reaches the observer in createView: it shows the pager
         * and top panel and hides the lock-stage card.
         */
        fun onMagazineMode() {
            binding.viewPager.visibility = View.VISIBLE
            controller.setTopPanelVisible(true)
            controller.hidePictorialDetails()
        }

        /**
         * Asks the pager to rebind every position, so an ad inserted anywhere in adapter.items
         * shows up wherever it landed.
         */
        fun onAdInserted() {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Connects PanelHelper to this page. Its checks read this page's views and host, and
     * createView fills its binding, lifecycle, tool adapter and tool panel before it launches the
     * collectors that receive it.
     */
    inner class MagazineController : PanelHelper() {
        var refreshJob: Job? = null
        var isPictorial = false
        /**
         * Forwards to magazineStatus, so reading or writing either name touches the same value.
         */
        var pictorialMagazine
            get() = magazineStatus
            set(value) { magazineStatus = value }
        lateinit var statics: PanelConfig
        var screenOn = false
        var pendingJob: Job? = null
        val ownerLifecycle: Lifecycle? get() = lifecycle
        val mainModeFlow get() = statusFlow

        fun isMagazineVisible(): Boolean = isMagazineShown()

        /**
         * Uses the controller's own binding, which createView sets; calling this earlier throws
         * NullPointerException through the !! operator.
         */
        fun showPictorialDetails() {
            binding!!.cdMagazine.visibility = View.VISIBLE
        }

        fun hidePictorialDetails() {
            // INVISIBLE keeps the card's layout space, so hiding and showing it does not shift the
            // views around it.
            binding!!.cdMagazine.visibility = View.INVISIBLE
        }

        fun setTopPanelVisible(visible: Boolean) {
            // Unlike the card, the top panel uses GONE, so the layout reclaims its space while it
            // is hidden.
            binding!!.cvTopPanel.visibility = if (visible) View.VISIBLE else View.GONE
        }

        fun updateBindingVisibility(b: MainPageBinding) = updateToolVisibility(b)

        fun onFlashlightChanged(on: Boolean) = setFlashLight(on)

        /**
         * Counts as shown only when the tool panel's root is VISIBLE; a missing listener or
         * binding compares null to VISIBLE and gives false.
         */
        override fun isToolPanelShown(): Boolean = toolListener?.binding?.root?.visibility == View.VISIBLE

        /**
         * Reads the same pager visibility that PageController.onMagazineMode sets, and gives false
         * before the binding exists.
         */
        override fun isMagazineShown(): Boolean = binding?.viewPager?.visibility == View.VISIBLE

        override fun onBottomPanelExpanded() {}

        override suspend fun isLockScreenActive(): Boolean = host.isLockScreenMode()

        /**
         * A null intent is dropped without unlocking; any other intent is handed to host.unlock.
         */
        override fun onNewIntent(intent: Intent?) {
            if (intent != null) {
                host.unlock(intent)
            }
        }
    }

    /** The pager's adapter with the page's answers to its hooks. */
    inner class PageAdapter(width: Int, height: Int) :
        PictorialAdapter(Glide.with(resContext), width, height) {
        override fun isInstalled(pkg: String): Boolean = a_2.isInstalled(hostContext, pkg)

        override fun refreshAds() = refresh()

        /** Launches an installed app, else asks the data service to download it. */
        override fun showAd(pictorialAd: PictorialAd) {
            // An installed package goes to host.unlock with the intent a_2 builds for it, and no
            // download request is sent.
            if (isInstalled(pictorialAd.`package`)) {
                host.unlock(a_2.marketIntent(pictorialAd.`package`))
                return
            }
            controller.showToast(pictorialAd.name)
            // Extras are read by key on the receiving side, so renaming a key here makes that
            // value arrive as absent.
            hostContext.startService(serviceIntent("com.tallalix.lockscreen.levect.action.download.apk").apply {
                putExtra("apk", pictorialAd.apkUrl)
                putExtra("name", pictorialAd.name)
                putExtra("developer", pictorialAd.developer)
                putExtra("apkMd5", pictorialAd.apkMd5)
                putExtra("pkg", pictorialAd.`package`)
                putExtra("appId", pictorialAd.appId)
            })
        }

        override fun showPrivacyPrompt(url: String) {
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            host.unlock(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        override fun showPermissionPrompt(permissions: List<AppPermissionsInfo>) {
            // Goes through startActivitySafely, so a failed start does not escape; the list is
            // wrapped in an ArrayList because putParcelableArrayListExtra takes only that type.
            startActivitySafely(Intent(hostContext, PermissionDialogActivity::class.java)
                .putParcelableArrayListExtra("permission_data", ArrayList(permissions)))
        }
    }

    /**
     * hostContext starts services and activities and registers receivers, while resContext
     * inflates views and reads strings; both are fetched from host again on every access.
     */
    val hostContext: Context get() = host.getHostContext()
    val resContext: Context get() = host.getContext()

    /**
     * Moved by hand: CREATED in doCreate, STARTED in onStart or createView, RESUMED in onScreenOn,
     * and back to STARTED in onScreenOff.
     */
    val lifecycleRegistry = LifecycleRegistry(this)
    override fun getLifecycle(): Lifecycle = lifecycleRegistry
    /**
     * Coroutines in this scope are cancelled only when lifecycleRegistry reaches DESTROYED.
     */
    val lifecycleScope: LifecycleCoroutineScope get() = lifecycleRegistry.coroutineScope

    lateinit var binding: MainPageBinding
    lateinit var adapter: PictorialAdapter
    lateinit var updateHelper: MagazineUpdateHelper
    val controller = MagazineController()
    val pageController = PageController()
    lateinit var permissionViewHelper: PermissionViewHelper
    /**
     * Non-null only between createView and onDestroyView; onScreenOn and onScreenOff update it
     * only while it exists.
     */
    var pageOwner: PageOwner? = null
    val viewLifecycleOwner: LifecycleOwner? get() = pageOwner

    /**
     * Starts as null, for which bitmapFlow emits a null drawable.
     */
    val backgroundFlow = MutableStateFlow<AdItem?>(null)
    /**
     * Starts at 0; flushPendingPages writes pendingPage plus the adapter's scrollOffset here.
     */
    val pageIndexFlow = MutableStateFlow(0)
    /** The current pictorial's first frame, loaded with the page's Glide; null for an ad page, which shows the wallpaper. */
    val bitmapFlow: Flow<Drawable?> = backgroundFlow.map { item ->
        val url = (item as? PictorialSplashAd)?.pictorial?.pictorials?.firstOrNull()?.backgroundUrl ?: return@map null
        // Glide's submit().get() blocks, so it runs on Dispatchers.IO, and any load failure
        // becomes null, just like an ad page; map handles one item at a time, so a slow load
        // delays the next background.
        withContext(Dispatchers.IO) { runCatching { adapter.glide.asDrawable().load(url).submit().get() }.getOrNull() }
    }
    /**
     * Observed with this page as owner, so its observers run only while the page is at least
     * STARTED.
     */
    val stateLiveData = MutableLiveData<LoadState>()
    val loadState: MutableLiveData<LoadState> get() = stateLiveData

    var refreshJob: Job? = null
    var loadJob: Job? = null
    var screenOffJob: Job? = null
    /**
     * A page to move to once pages exist; 0 means no request, and flushPendingPages consumes it
     * and resets it to 0.
     */
    var pendingPage = 0
    /**
     * Only onScreenOn writes it in this class, always to true, so from then on onScreenOff resumes
     * straight away.
     */
    var resumeAllowed = false
    var mCurrentConfig: TallalixLockscreenConfiguration? = null
    /**
     * Makes a repeated doCreate register the data-service receiver only once per helper.
     */
    var receiverRegistered = false
    /**
     * True only between the data service's clear_data and clear_data_completed broadcasts.
     */
    var dataCleared = false
    var isAdShown = false

    /** The data service's broadcasts (CommunicationReceiver) as the page's control callbacks. */
    val receiver: BroadcastReceiver = CommunicationReceiver(object : CommunicationHandler {
        override fun requestPermission() {
            a_2.E("data service asks for the storage permission")
        }

        override fun append() = updateHelper.loadData(true)

        override fun updated() {
            updateHelper.loadData(true)
            // After an update the page both reloads and opens the panel with mode 3, while
            // updateFailed opens it with mode 2 and does not reload.
            PanelHelper.launchPanel(controller, 3)
        }

        override fun refresh() = updateHelper.loadData(false)

        override fun onProcess(process: Int) {
            controller.setUpdateProgress(process)
        }

        override fun clearData() {
            dataCleared = true
        }

        override fun clearDataCompleted() {
            // The flag is cleared before the reload starts, so anything that reads dataCleared
            // during that load already sees the clearing as over.
            dataCleared = false
            updateHelper.loadData(false)
            controller.showToast(resContext.getString(R.string.clear_completed))
        }

        override fun updateFailed() = PanelHelper.launchPanel(controller, 2)
    })
    val controlCallbacks: BroadcastReceiver get() = receiver

    /** DownloadFileServer's showToast and unlock (hand the downloaded APK to the installer). */
    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing msg extra shows an empty toast, and a missing id puts -1 into the install
            // intent.
            when (intent.action) {
                "com.tallalix.lockscreen.levect.action.showToast" -> controller.showToast(intent.getStringExtra("msg") ?: "")
                "com.tallalix.lockscreen.levect.action.unlock" -> host.unlock(
                    Intent("com.tallalix.lockscreen.levect.install.app")
                        .setPackage("com.tallalix.lockscreen.levect")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("file", intent.getStringExtra("uri"))
                        .putExtra("id", intent.getLongExtra("id", -1))
                )
            }
        }
    }
    /**
     * Makes registerReceivers and unregisterReceivers repeat-safe: a second call does nothing
     * until the other one has run.
     */
    private var downloadReceiverRegistered = false

    fun registerReceivers(ctx: Context) {
        if (!downloadReceiverRegistered) {
            val filter = IntentFilter("com.tallalix.lockscreen.levect.action.showToast").apply {
                addAction("com.tallalix.lockscreen.levect.action.unlock")
            }
            // Android 13 and later require an exported or not-exported flag when a receiver is
            // registered at runtime; RECEIVER_EXPORTED lets broadcasts from other apps reach it.
            ctx.registerReceiver(downloadReceiver, filter, Context.RECEIVER_EXPORTED)
            downloadReceiverRegistered = true
        }
    }

    fun unregisterReceivers() {
        if (downloadReceiverRegistered) {
            hostContext.unregisterReceiver(downloadReceiver)
            downloadReceiverRegistered = false
        }
    }

    /**
     * Must run before createView: it sets up adapter and updateHelper and registers the
     * data-service receiver, and it runs again safely because of receiverRegistered.
     */
    fun doCreate() {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        // The shared SVGA parser needs a context before createView decodes the slide animation
        // from assets.
        SVGAParser.shareParser().init(resContext)
        if (!receiverRegistered) {
            val filter = IntentFilter()
            // A broadcast whose action is missing from this filter never reaches receiver, so a
            // new data-service action must be added to this list.
            listOf("action_request_permission", "action_append", "action_updated", "action_refresh", "action_process",
                "action_clear_data", "action_clear_data_completed", "action_update_failed").forEach {
                filter.addAction("com.tallalix.lockscreen.levect.$it")
            }
            hostContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
            receiverRegistered = true
        }
        // The display size is read once here, so a later rotation or resize does not change the
        // adapter's width and height.
        val metrics = resContext.resources.displayMetrics
        adapter = PageAdapter(metrics.widthPixels, metrics.heightPixels)
        // Its loads run in lifecycleScope, so they end when the page's lifecycle is destroyed.
        updateHelper = object : MagazineUpdateHelper(hostContext, adapter, lifecycleScope) {
            override fun canAppendIncremental(): Boolean = true
        }
    }

    /**
     * Reaching STARTED releases any launchWhenStarted blocks that are already queued, such as the
     * collectors and the first load from createView.
     */
    fun onStart() {
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    fun createView(): View {
        // Each view gets a new owner, so observers tied to an earlier view, destroyed in
        // onDestroyView, do not carry over.
        val owner = PageOwner().also { pageOwner = it }
        owner.registry.currentState = Lifecycle.State.CREATED
        // Inflated with no parent; the host attaches the returned root.
        binding = MainPageBinding.inflate(LayoutInflater.from(resContext), null)
        val b = binding
        b.viewPager.adapter = adapter
        // Keeps one page bound on each side, so a neighbour is ready during a swipe.
        b.viewPager.offscreenPageLimit = 1
        b.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Ignores page selections before any pages exist.
                if (adapter.items.isEmpty()) return
                // Pager positions and indexes in items can differ by scrollOffset (see
                // flushPendingPages), so lastPosition and the host get the real index while
                // getItem takes the raw position.
                val realPos = adapter.getCurrentRealPos(position)
                adapter.lastPosition = realPos
                emit(adapter.getItem(position))
                host.switchPage(realPos)
                host.tryShowAd()
            }
        })
        b.imageSwitcher.setFactory(app.panel.ImageViewFactory(this))

        // The collectors launched below are given this controller, so its fields are filled first.
        with(controller) {
            hostContext = this@MainPageHelper.hostContext
            binding = b
            lifecycle = lifecycleRegistry
            statics = PanelConfig()
            panelConfig = statics
            magazineEnabled = true
            // The lambda reads flashLightOn each time it is called, so the tool adapter always
            // sees the current flashlight state.
            toolAdapter = ToolAdapter { flashLightOn }
            toolListener = ToolPanel(resContext, hostContext, lifecycleRegistry, b.toolPanel, ToggleSetterLambda(this@MainPageHelper))
        }
        b.rvTool.layoutManager = LinearLayoutManager(resContext, LinearLayoutManager.HORIZONTAL, false)
        b.rvTool.adapter = controller.toolAdapter
        // One handler serves the "more" text, the bottom panel and the drag listener's hit test,
        // so all three react to clicks the same way.
        val bottomPanelClick = PictorialClickHandler(controller, this, hostContext)
        b.tvMore.setOnClickListener(View.OnClickListener(bottomPanelClick))
        b.ctBottomPanel.setOnClickListener(View.OnClickListener(bottomPanelClick))
        b.slidePanel.setOnTouchListener(PanelDragListener(b, MagazineBottomUpdater(controller), MagazineFlagSetter(controller),
            BottomPanelHitTest(controller, b, IntArray(2), Rect(), bottomPanelClick), CanShowPanel(controller)))
        // onClickSwitch suspends, so the click launches it in lifecycleScope, and a click after
        // the page is destroyed does nothing.
        b.switchText.setOnClickListener { lifecycleScope.launch { onClickSwitch() } }
        b.ivOpenTool.setOnClickListener { controller.slideBottomPanel() }
        permissionViewHelper = PermissionViewHelper(b.permissionDialog, PanelVisibilityUpdater(b, controller))
        // Decodes the animation named by slideHelper from assets, which works because doCreate has
        // already initialized the shared parser.
        SVGAParser.shareParser().decodeFromAssets(controller.slideHelper.svgaFileName, VideoItemCallback(controller.slideHelper))

        // A new LaunchFunctionReference is built for every key passed in, and resolve failures go
        // to ResolveActivityErrorHandler.
        val tools: Map<String, ToolItem> = ToolItem.ToolItemFactory.buildItems(
            hostContext, { key -> LaunchFunctionReference(host).invoke(key) }, ResolveActivityErrorHandler(this)
        )
        // Each block waits for STARTED and pauses again whenever the page drops below that state.
        with(lifecycleScope) {
            launchWhenStarted { MagazineCollector(this@MainPageHelper).run() }
            launchWhenStarted { PageIndexCollector(this@MainPageHelper).run() }
            launchWhenStarted { MainPageInitObserveCoroutine(this@MainPageHelper).run(this) }
            launchWhenStarted { ToolOrderLoader(hostContext, controller, tools).load() }
            launchWhenStarted { FlashlightWatcher(controller).watch() }
            launchWhenStarted { ToolTextCollector(controller, b).start() }
            launchWhenStarted { ToolVisibilityCollector(controller).start() }
            launchWhenStarted { DrawableObserveContinuation(this@MainPageHelper).observe() }
        }
        // Both observers watch the same LiveData and are called in the order they were registered:
        // VisibilityObserver first, then the mode switch.
        stateLiveData.observe(this, VisibilityObserver(this))
        stateLiveData.observe(this) { state ->
            if (state.active) pageController.onMagazineMode() else host.resumeContent()
        }
        // Read mode resumes the page before its view is made; the view's owner follows the page.
        if (!lifecycleRegistry.currentState.isAtLeast(Lifecycle.State.STARTED)) lifecycleRegistry.currentState = Lifecycle.State.STARTED
        // For example, a page already RESUMED gives the new owner RESUMED, while a page that is
        // only CREATED is first raised to STARTED, so the owner gets STARTED.
        owner.registry.currentState = lifecycleRegistry.currentState
        // The first load waits for STARTED, which the lines above already guarantee; its job is
        // kept in loadJob.
        loadJob = lifecycleScope.launchWhenStarted { updateHelper.loadData(false) }
        host.resumeContent()
        return b.root
    }

    fun onScreenOn() {
        resumeAllowed = true
        controller.screenOn = true
        // Cancels any pending screenOffJob first, so work queued for screen-off does not run after
        // the screen comes on.
        screenOffJob?.cancel()
        screenOffJob = null
        // Going from CREATED straight to RESUMED still passes through STARTED, so the blocks
        // waiting for STARTED are released too.
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        pageOwner?.registry?.currentState = Lifecycle.State.RESUMED
    }

    /**
     * A splash slot ended (SplashHelper: the ad failed to show or was closed): the page's resumed work pauses and,
     * while the screen is on (read mode), resumes.
     */
    fun onScreenOff() {
        // Only RESUMED steps down to STARTED; an owner that is CREATED or DESTROYED is left alone,
        // since moving a destroyed registry would throw.
        pageOwner?.registry?.let { if (it.currentState == Lifecycle.State.RESUMED) it.currentState = Lifecycle.State.STARTED }
        if (lifecycleRegistry.currentState == Lifecycle.State.RESUMED) {
            lifecycleRegistry.currentState = Lifecycle.State.STARTED
        }
        // With resumeAllowed set, observers see ON_PAUSE followed at once by ON_RESUME.
        if (resumeAllowed) onScreenOn()
    }

    fun onDestroyView() {
        // Only the view owner is destroyed; the page's registry, scope and receivers stay in
        // place, so createView can run again.
        pageOwner?.registry?.currentState = Lifecycle.State.DESTROYED
        pageOwner = null
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK because hostContext may not be an activity; any exception, such
     * as a missing activity, is caught so the page keeps running.
     */
    fun startActivitySafely(intent: Intent) {
        try {
            hostContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            a_2.F("start " + intent + ": " + e)
        }
    }

    /** Asks the data service for fresh pictorials. */
    fun refresh() {
        hostContext.startService(serviceIntent("com.tallalix.lockscreen.levect.data.request"))
    }

    /**
     * Either the tool panel or the permission dialog being VISIBLE counts, and it needs the
     * binding that createView sets.
     */
    fun isDetailShown(): Boolean = controller.isToolPanelShown() || binding.permissionDialog.root.visibility == View.VISIBLE

    /** The switch to the magazine: read mode, or the host's unlock. */
    open suspend fun onClickSwitch(): Boolean {
        host.tryUnlock()
        return true
    }

    override fun currentPictorial(): Pictorial? = controller.pictorial

    override fun getContext(): Context = hostContext

    override fun isMagazineMode(): Boolean = controller.isMagazineShown()

    private fun serviceIntent(action: String) = Intent(action).apply {
        // Naming the component and the package makes the intent explicit, so only
        // DataRequestService can receive it; canonicalName is non-null for a named top-level
        // class.
        component = ComponentName("com.tallalix.lockscreen.levect", DataRequestService::class.java.canonicalName!!)
        setPackage("com.tallalix.lockscreen.levect")
    }

    companion object {
        /**
         * Exposed as static fields for Java callers and evaluated once, when the companion is
         * first loaded.
         */
        @JvmField
        val IS_T_OR_LATER = Build.VERSION.SDK_INT >= 33

        @JvmField
        val IS_R_OR_LATER = Build.VERSION.SDK_INT >= 30

        /**
         * Appends the pages an update left in cachedItems behind the last page, keeping the current page where it
         * is; moves the page asked for before the pages were there, once there are pages.
         */
        fun flushPendingPages(helper: MainPageHelper) {
            // Example: the pager at position 7 shows real page 2, so scrollOffset becomes 5; with
            // 4 items and 3 cached, items grows to 7, positions 9 to 11 are reported as inserted,
            // 0 to 4 as changed, and a pendingPage of 3 sets pageIndexFlow to 8.
            val adapter = helper.adapter
            if (adapter.cachedItems.isNotEmpty()) {
                val size = adapter.items.size
                val current = helper.binding.viewPager.currentItem
                adapter.scrollOffset = current - adapter.getCurrentRealPos(current)
                adapter.items.addAll(adapter.cachedItems)
                // With no earlier pages there is no position to keep, so a full rebind is enough.
                if (size == 0) adapter.notifyDataSetChanged()
                else adapter.notifyItemRangeInserted(adapter.scrollOffset + size, adapter.cachedItems.size)
                // The positions before this round of pages now show other pages: they are bound again.
                adapter.notifyItemRangeChanged(0, adapter.scrollOffset)
                // Cleared only after the notifications, which still need cachedItems.size for the
                // inserted range.
                adapter.cachedItems.clear()
            }
            // pendingPage survives while items is empty, so a request made before the first load
            // waits for a later flush, and a value of 0 never moves the pager.
            if (helper.pendingPage > 0 && helper.adapter.items.isNotEmpty()) {
                helper.pageIndexFlow.value = helper.pendingPage + helper.adapter.scrollOffset
                helper.pendingPage = 0
            }
        }
    }
}
