/*
 * Shows the magazine lock-screen pages as a full-screen activity over the keyguard with the
 * navigation bar hidden, and places splash ads between swiped pages. onCreate builds the container
 * layout, puts MainPageHelper's page view into the magazine container, registers receivers and
 * starts coroutines for the privacy prompt, the permission check and fling handling.
 * MainPageHelper calls back through the nested Callbacks, which turns page actions into broadcasts
 * on the companion's actions and drives SplashHelper's position counters and ad loading. Both
 * helpers are lazy, so the first access creates them, and onDestroy reports the swiped span before
 * destroying the current and old ads.
 */
package com.zm.lockscreen.ui.permission.market

import app.splash.ShowAdLambda
import app.splash.SplashHelper
import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.boot.EventReporter
import c3.ActivityBinding
import com.bytedance.msdk.base.a_2
import com.tallalix.lockscreen.ads.splash.SplashCallBack
import com.tallalix.lockscreen.ads.splash.SplashNestedAds
import com.tallalix.lockscreen.levect.R
import com.zm.lockscreen.BooleanConstants
import com.zm.lockscreen.NetworkMonitor
import com.zm.lockscreen.PictorialSplashAd
import com.zm.lockscreen.model.setting.privacyDataStore
import com.zm.lockscreen.ui.LockScreenResumeTask
import com.zm.lockscreen.ui.MainPageHelper
import com.zm.lockscreen.ui.view.UnLockConstrainLayout
import app.panel.MainPageHost
import settings.InsetsBottomPadding
import settings.LockedFlagPrinter
import settings.PermissionViewModel
import settings.PrivacyAgreeSuspend
import settings.PrivacyFragment
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import permission.PermissionRequester
import com.zm.lockscreen.listenNetworkState

/**
 * Acts as the SplashCallBack for splash ads, so ad close and click events come back into the
 * activity's lifecycle handling.
 */
class MainActivity2 : AppCompatActivity(), SplashCallBack {
    /**
     * Alias of this, used where the activity must be passed in more than one role, as in
     * SplashHelper's constructor and listenNetworkState.
     */
    val self: MainActivity2 = this
    val callbacks: Callbacks = Callbacks(this)
    /**
     * Building SplashHelper reads pageHelper, so the first access to splashHelper creates both
     * helpers.
     */
    val splashHelper: SplashHelper by lazy { SplashHelper(self, self, pageHelper) }
    val pageHelper: MainPageHelper by lazy { MainPageHelper(this, callbacks) }
    /**
     * Created on first access in onCreate, before setContentView uses its rootView.
     */
    val activityBinding: ActivityBinding by lazy { createActivityBinding() }
    /**
     * Only created when the privacy branch finds the agreement already accepted and starts
     * listening to the network.
     */
    val networkListener: NetworkMonitor by lazy { NetworkMonitor(applicationContext, WhenCreatedLauncher(this)) }

    val permissionViewModel: PermissionViewModel by viewModels<PermissionViewModel>()

    /**
     * MainPageHost handed to MainPageHelper; each call goes back to the owning activity or its
     * helpers, so the page code never holds the activity directly.
     */
    class Callbacks(private val owner: MainActivity2) : MainPageHost {
        // Both context getters return the activity's baseContext rather than the activity itself.
        override fun hostContext(): Context {
            return owner.baseContext
        }

        override fun getContext(): Context {
            return owner.baseContext
        }

        // Broadcasts ACTION_LAUNCH with the name under "function"; the return value is an empty
        // string whatever happens.
        override fun launchFunction(funName: String): Any {
            val intent = Intent(ACTION_LAUNCH).apply {
                putExtra("function", funName)
            }
            owner.sendBroadcast(intent)
            return ""
        }

        // Only stage 1 closes the page; switchMagazineMode passes 2, which is logged and nothing
        // more.
        override fun setStageType(stage: Int) {
            a_2.E("setStageType $stage")
            if (stage == 1) {
                this.owner.finish()
            }
        }

        override fun updateTitle(title: String) {
        }

        override fun finishPage() {
            this.owner.finish()
        }

        // Broadcasts the new page, then, when ads are on and enabled, turns the page change into a
        // signed step count. With 5 items (lastItemIndex 4): 0→4 counts as backward (-1), 4→0 as
        // forward (+1), 2→1 as backward, 1→2 as forward.
        override fun switchPage(index: Int) {
            val intent = Intent(ACTION_SWITCH_PAGE).apply {
                putExtra(PARAM_CURRENT_PAGE, index)
            }
            this.owner.sendBroadcast(intent)
            if (BooleanConstants.supportAd) {
                val splashHelper = this.owner.splashHelper
                val items = this.owner.pageHelper.adapter.items
                // An empty list gives 0, so the lastItemIndex > 1 check below stops counting steps
                // when there are fewer than three items.
                val lastItemIndex = if (items.isEmpty()) 0 else items.size - 1
                if (splashHelper.switchState.enable) {
                    val currentAd = splashHelper.currentAd
                    // Drop an ad that failed to load once the user has moved far enough away from where it was requested
                    if (currentAd != null && currentAd.isFailed &&
                        abs(splashHelper.failedPosition - splashHelper.currentPosition) >= 5
                    ) {
                        splashHelper.currentAd?.destroy()
                        splashHelper.currentAd = null
                    }
                    if (splashHelper.currentAd == null) {
                        // Loads a new ad after a failed one is dropped or when none is held.
                        splashHelper.loadAd()
                    }
                    // -1 means no page has been recorded yet, so the first call only records the
                    // index and counts no step.
                    if (splashHelper.lastIndex == -1) {
                        splashHelper.lastIndex = index
                    }
                    val lastIndex = splashHelper.lastIndex
                    if (lastIndex != index) {
                        // Any page change clears the click flag that onResume checks.
                        splashHelper.clicked = false
                        if (lastItemIndex > 1) {
                            // Swiping wraps around, so the jump between the first and the last page counts as one step
                            val backward = lastIndex == 0 && index == lastItemIndex ||
                                    (lastIndex != lastItemIndex || index != 0) && index < lastIndex
                            val position = if (backward) {
                                splashHelper.currentPosition - 1
                            } else {
                                splashHelper.currentPosition + 1
                            }
                            // currentPosition is a step count relative to the start page, not a
                            // page index; tryShowAd and the failed-ad distance check compare
                            // against it.
                            splashHelper.currentPosition = position
                            // minPosition keeps the lowest position reached and maxPosition the
                            // highest. If the user reaches -2 and later +3, onDestroy reports a
                            // span of 5.
                            if (position < 0) {
                                splashHelper.minPosition = min(splashHelper.minPosition, position)
                            } else if (position > 0) {
                                splashHelper.maxPosition = max(splashHelper.maxPosition, position)
                            }
                            splashHelper.lastIndex = index
                            a_2.E("realPos:$index")
                        }
                    }
                }
            }
        }

        // Sets stage 2, tells the page controller about magazine mode, makes the pager visible and
        // cancels any running load job.
        override fun switchMagazineMode() {
            val pageHelper = this.owner.pageHelper
            pageHelper.binding!!.vpMain.visibility
            pageHelper.host.setStageType(2)
            pageHelper.pageController.onMagazineMode()
            pageHelper.binding!!.vpMain.visibility = View.VISIBLE
            pageHelper.loadJob?.cancel(null)
            a_2.D("switchMagazineMode ", "MagazineLock")
        }

        override fun isLockScreenMode(): Boolean {
            return true
        }

        // An ad is shown only after at least adInterval steps since the last one. With adInterval
        // 3 and lastShownPosition 0, reaching position 3 shows an ad and raises the interval to 5,
        // so the next needs position 8 or -2.
        override fun tryShowAd() {
            val splashHelper = this.owner.splashHelper
            if (abs(splashHelper.currentPosition - splashHelper.lastShownPosition) >= splashHelper.adInterval) {
                a_2.D("show Ad", "MagazineLock")
                val ad = splashHelper.currentAd
                if (ad != null && ad.isLoadSuccess) {
                    if (splashHelper.adInterval == 3) {
                        splashHelper.adInterval = 5
                    }
                    val pageHelper = splashHelper.mainPageHelper
                    val vpMain = pageHelper.binding!!.vpMain
                    // The pager's first child is cast to RecyclerView so its layout manager can
                    // find the view of the current item.
                    val childAt = vpMain.getChildAt(0)
                    if (childAt != null) {
                        val layoutManager = (childAt as RecyclerView).layoutManager
                        val container = layoutManager?.findViewByPosition(vpMain.currentItem)
                            ?.findViewById<RelativeLayout>(R.id.splash_container)
                        if (container != null) {
                            // The ad is stored on the container as a tag keyed by the same
                            // splash_container id.
                            container.setTag(R.id.splash_container, splashHelper.currentAd)
                            // Passed into ShowAdLambda; while it stays true, a fresh ad is loaded
                            // after this one is placed.
                            val shouldReload = Ref.BooleanRef()
                            shouldReload.element = true
                            val currentAd = splashHelper.currentAd
                            if (currentAd != null) {
                                val attachAd = ShowAdLambda(container, shouldReload, currentAd, splashHelper)
                                val item = pageHelper.adapter.getItem(pageHelper.binding!!.vpMain.currentItem)
                                // The ad is only attached when the current item is a
                                // PictorialSplashAd, but onAdInserted runs in either case.
                                if (item is PictorialSplashAd) {
                                    attachAd.invoke(item)
                                }
                                pageHelper.pageController.onAdInserted()
                            }
                            if (shouldReload.element) {
                                splashHelper.loadAd()
                            }
                        }
                    }
                    a_2.E("splash count: " + SplashNestedAds.count)
                    // Recorded whenever a loaded ad existed, even when no container was found to
                    // show it in.
                    splashHelper.lastShownPosition = splashHelper.currentPosition
                }
            }
        }

        // Wraps the given intent, or an empty one, under PARAM_REAL_ACTION; receivers read it back
        // with realAction.
        override fun unlock(intent: Intent?) {
            val intent0 = Intent(ACTION_UNLOCK).apply {
                putExtra(PARAM_REAL_ACTION, intent ?: Intent())
            }
            a_2.E("unlock $intent0")
            this.owner.sendBroadcast(intent0)
        }

        // An ad counts as hidden whenever SplashHelper reports none shown for the current page.
        override fun isAdHidden(): Boolean {
            return !this.owner.splashHelper.isAdShownForCurrentPage()
        }

        override fun canResume(): Boolean {
            return this.owner.canResume
        }
    }

    /**
     * Checks the three containers in order; missingId always holds the one being looked up, so the
     * exception names the first absent view. Only the magazine container is kept in the binding.
     */
    private fun createActivityBinding(): ActivityBinding {
        val rootView = layoutInflater.inflate(R.layout.activity_container, null, false)
        var missingId = R.id.magazine__lockscreen_container
        val magazineLockscreenContainer =
            ViewBindings.findChildViewById<FrameLayout>(rootView, R.id.magazine__lockscreen_container)
        if (magazineLockscreenContainer != null) {
            missingId = R.id.splash_container
            if (ViewBindings.findChildViewById<FrameLayout>(rootView, R.id.splash_container) != null) {
                missingId = R.id.xinxiliu_container
                if (ViewBindings.findChildViewById<FrameLayout>(rootView, R.id.xinxiliu_container) != null) {
                    return ActivityBinding(rootView as ConstraintLayout, magazineLockscreenContainer)
                }
            }
        }
        val missingResourceName = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $missingResourceName")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 29 the activity method is used; older versions fall back to the window flag.
        if (Build.VERSION.SDK_INT >= 29) {
            setShowWhenLocked(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
        // Draws edge to edge and hides the navigation bar, letting a swipe show it briefly;
        // onWindowFocusChanged repeats the hiding each time focus changes.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        @Suppress("DEPRECATION")
        ViewCompat.getWindowInsetsController(window.decorView)?.run {
            hide(WindowInsetsCompat.Type.navigationBars())
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
        val currentPage = intent.getIntExtra(PARAM_CURRENT_PAGE, 0)
        a_2.E("achorPageId: " + currentPage)
        // Starting lastIndex at the anchor page means the first switchPage to another index counts
        // as one step.
        this.splashHelper.lastIndex = currentPage
        pageHelper.pendingPage = currentPage
        pageHelper.registerReceivers(applicationContext)
        pageHelper.onStart()
        pageHelper.loadState.postValue(MainPageHelper.LoadState(2))
        pageHelper.onScreenOn()
        val content = findViewById<ViewGroup?>(android.R.id.content)
        val pageView = pageHelper.createView()
        // The page view has to be in the magazine container before the root view becomes the
        // content.
        this.activityBinding.magazineLockscreenContainer.addView(pageView)
        setContentView(activityBinding.rootView)

        // Runs on the page helper's own view lifecycle rather than the activity's.
        pageHelper.viewLifecycleOwner!!.lifecycleScope.launchWhenResumed(LockScreenResumeTask(pageHelper))

        // Ask for the privacy agreement again at most once a day until the user agrees
        this.lifecycleScope.launchWhenResumed {
            // Reads only the current stored value; abs keeps the one-day gap check working when
            // the clock has been set back.
            val agreePrivacy = applicationContext.privacyDataStore.data.first()
            if (!agreePrivacy.isAgree) {
                if (abs(System.currentTimeMillis() - agreePrivacy.lastObtainTime) > 86400000L) {
                    val privacyDialog = PrivacyFragment()
                    privacyDialog.show(this@MainActivity2.supportFragmentManager, privacyDialog.logTag)
                    this@MainActivity2.privacyDataStore.updateData(PrivacyAgreeSuspend())
                }
            } else {
                // Network listening starts only after the agreement is accepted and follows the
                // STARTED state.
                listenNetworkState(self, Lifecycle.State.STARTED, networkListener)
            }
        }

        // Listens for user-present and screen-off; onDestroy unregisters it first.
        registerReceiver(this.statusReceiver, IntentFilter(Intent.ACTION_USER_PRESENT).apply {
            addAction(Intent.ACTION_SCREEN_OFF)
        })

        // Waits for the first true status, handles it once, then cancels its own scope;
        // collectLatest cancels an unfinished block when a newer value arrives.
        lifecycleScope.launchWhenStarted {
            val scope = this
            permissionViewModel.checkStatus.collectLatest {
                if (it) {
                    if (!a_2.hasPermissions(
                            applicationContext,
                            Manifest.permission.INTERNET,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    ) {
                        val canRequestPermissionWhenLocked = Ref.BooleanRef()
                        // From API 30 a request while locked is allowed outright; below that,
                        // LockedFlagPrinter reads the dump of the system permission activity's
                        // info to decide.
                        canRequestPermissionWhenLocked.element =
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        if (!canRequestPermissionWhenLocked.element) {
                            val intent = Intent("android.content.pm.action.REQUEST_PERMISSIONS")
                            val resolveInfo =
                                intent.resolveActivityInfo(applicationContext.packageManager, Int.MIN_VALUE)
                            resolveInfo?.dump(LockedFlagPrinter(canRequestPermissionWhenLocked), "")
                        }
                        a_2.E("canRequestPermissionWhenLocked:" + canRequestPermissionWhenLocked.element)
                        if (canRequestPermissionWhenLocked.element) {
                            val permissionRequest = PermissionRequester(
                                this@MainActivity2,
                                null,
                                *arrayOf(
                                    Manifest.permission.INTERNET,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                )
                            )
                            permissionRequest.hint = getString(R.string.magazine_permission_hint)
                            permissionRequest.request { }
                        } else {
                            val intent = Intent()
                            intent.setComponent(
                                ComponentName(
                                    "com.tallalix.lockscreen.levect",
                                    ActivitySetting2::class.java.canonicalName
                                )
                            )
                            intent.putExtra("checkPermission", true)
                            intent.setPackage("com.tallalix.lockscreen.levect")
                            callbacks.unlock(intent)
                        }
                    }
                    // Runs whether or not permissions were missing.
                    splashHelper.checkSwitch()
                    scope.cancel()
                }
            }
        }

        val paddingBottom =
            this.resources.getDimensionPixelSize(R.dimen.ct_bootom_panel_bottom)

        // Keeps the root view's bottom padding in step with the window insets, based on the bottom
        // panel dimension.
        ViewCompat.setOnApplyWindowInsetsListener(
            activityBinding.rootView,
            InsetsBottomPadding(paddingBottom, this@MainActivity2)
        )

        // Waits 2 seconds after resume so the pager's RecyclerView exists before its fling
        // listener is wrapped.
        this.lifecycleScope.launchWhenResumed {
            delay(2000L)
            val vpMain: ViewGroup = pageHelper.binding!!.vpMain
            val childAt = vpMain.getChildAt(0)
            if (childAt != null) {
                val recyclerView = childAt as RecyclerView
                val flingListener: RecyclerView.OnFlingListener? = recyclerView.onFlingListener
                var handled = false
                // When the unlock layout has handled the gesture, turn the fling into a minimal one the other way
                recyclerView.onFlingListener = object : RecyclerView.OnFlingListener() {
                    override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                        handled = UnLockConstrainLayout.lastHandled
                        val swipeVelocityX = if (handled) {
                            val swipeVelocityXAdd = 1
                            val swipeVelocityXSgn = if (velocityX > 0) -1 else 1
                            (swipeVelocityXSgn * (recyclerView.minFlingVelocity + swipeVelocityXAdd))
                        } else {
                            velocityX
                        }
                        flingListener?.onFling(swipeVelocityX, velocityY)
                        return true
                    }
                }

                recyclerView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                    override fun onInterceptTouchEvent(
                        rv: RecyclerView,
                        e: MotionEvent
                    ): Boolean {
                        return false
                    }

                    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                    }

                    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                    }
                })
            }
        }
    }

    /**
     * Unregisters before super so the receiver is gone before the activity's teardown.
     */
    override fun onDestroy() {
        unregisterReceiver(this.statusReceiver)
        super.onDestroy()
        val span = this.splashHelper.maxPosition - this.splashHelper.minPosition
        // Nothing is reported when the user never left the start position.
        if (span != 0) {
            val context: Context = this.pageHelper.hostContext
            // GlobalScope is used because the activity's own scope is cancelled during teardown.
            GlobalScope.launch(Dispatchers.Default, block = EventReporter(context, "12", span.toString()))
        }
        this.pageHelper.onDestroyView()
        val mainPageHelper = this.pageHelper
        // The page helper's lifecycle is driven by hand, so it has to be moved to DESTROYED here.
        mainPageHelper.lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        mainPageHelper.dataCleared = false
        mainPageHelper.hostContext.unregisterReceiver(mainPageHelper.controlCallbacks)
        this.pageHelper.unregisterReceivers()
        val splashHelper = this.splashHelper
        // Marks the helper finished before its ads are destroyed; the counts before and after are
        // logged.
        splashHelper.finished = true
        a_2.E("splash clearAd before count: ${SplashNestedAds.count}")
        splashHelper.currentAd?.destroy()
        splashHelper.currentAd = null
        splashHelper.oldAds.forEach {
            it.destroy()
        }
        a_2.E("splash clearAd after count: ${SplashNestedAds.count}")
    }

    var resumed = false
    var navigationBarHidden = true

    /**
     * Sends the task to the back when resuming isn't allowed, or when an ad was clicked and
     * resumed is set.
     */
    override fun onResume() {
        a_2.D("onResume", "MagazineLock")
        super.onResume()
        if (!canResume || (splashHelper.clicked && this.resumed)) {
            moveToBackground()
        }
    }

    /**
     * Read by Callbacks.canResume, onResume and onCloseAd.
     */
    var canResume = true

    companion object {
        private const val ACTION_UNLOCK = "com.tallalix.lockscreen.levect.activity.unlock"
        private const val ACTION_LAUNCH = "com.tallalix.lockscreen.levect.activity.launch"
        private const val ACTION_SWITCH_PAGE = "com.tallalix.lockscreen.levect.activity.switch.page"
        private const val PARAM_CURRENT_PAGE = "current_page"
        private const val PARAM_REAL_ACTION = "real_action"

        /**
         * Matches the three actions that Callbacks broadcasts.
         */
        val receiverFilter = IntentFilter(ACTION_UNLOCK).apply {
            addAction(ACTION_LAUNCH)
            addAction(ACTION_SWITCH_PAGE)
        }

        /**
         * From API 33 the typed getter is used; earlier versions use the deprecated untyped one.
         */
        @JvmStatic
        fun realAction(intent: Intent): Intent? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(PARAM_REAL_ACTION, Intent::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Intent>(PARAM_REAL_ACTION)
            }
        }
    }

    /**
     * Created on first use, when onCreate registers it.
     */
    val statusReceiver by lazy { ScreenStateReceiver(this) }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        @Suppress("DEPRECATION")
        ViewCompat.getWindowInsetsController(window.decorView)?.run {
            hide(WindowInsetsCompat.Type.navigationBars())
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    /**
     * Hides the task first, then finishes the activity so it does not stay in the back stack.
     */
    fun moveToBackground() {
        moveTaskToBack(true)
        finish()
    }

    override fun onAdShow() {
    }

    override fun onAdShowFail() {
        super.onAdShowFail()
    }

    /**
     * Closing an ad while resuming is blocked moves the task to the back.
     */
    override fun onCloseAd() {
        if (!canResume) {
            moveToBackground()
        }
    }

    /**
     * A click on the ad unlocks with an empty action intent.
     */
    override fun onClick() {
        callbacks.unlock(null)
    }

    override fun handedWhenOnSplashAdLoadSuccess(): Boolean {
        return super.handedWhenOnSplashAdLoadSuccess()
    }
}
