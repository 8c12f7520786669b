/*
 * Lockscreen page that forwards its lifecycle, screen and configuration callbacks to a lazily
 * built MainPageHelper and gives that helper a host object for stage, unlock and launch requests.
 * onAttach registers the helper's receivers and a broadcast receiver on the host context, and
 * onDetach unregisters both. Screen-off and configuration changes post load states to the helper's
 * stateLiveData, and the helper's controller gets the screen and flashlight updates.
 */
package com.zm.lockscreen.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.os.UserManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import app.panel.ControllerScreenOffCoroutine
import app.panel.MainPageHost
import app.panel.delayLock
import com.bytedance.msdk.base.a_2
import com.tallalix.lockscreen.TallalixLockscreen
import com.tallalix.lockscreen.TallalixLockscreenConfiguration
import com.zm.lockscreen.ui.permission.market.MainActivity2

class MainPage : TallalixLockscreen() {
    /**
     * Inside PluginHost a bare getContext() would call PluginHost's own override and recurse, so
     * the outer page is reached through this reference.
     */
    private val self = this

    private inner class PluginHost : MainPageHost {

        override fun getContext(): Context = self.getContext()

        override fun getHostContext(): Context = self.getHostContext()

        override fun setStageType(stageType: Int) = this@MainPage.setStageType(stageType)

        /**
         * Switches to stage 1 and shows the main content. Below T, any earlier refresh job is
         * cancelled before a new one starts, so only one collector runs and it waits until
         * resumed.
         */
        override fun resumeContent() {
            with(viewModel) {
                host.setStageType(1)

                if (!MainPageHelper.IS_T_OR_LATER) {
                    refreshJob?.cancel()
                    refreshJob = lifecycleScope.launchWhenResumed { MainModeCollector(viewModel).run() }
                }

                controller.switchToMain()

                // INVISIBLE keeps the pager's layout space when resuming is allowed; GONE removes
                // it.
                binding.viewPager.visibility = if (resumeAllowed) View.INVISIBLE else View.GONE
                permissionViewHelper.hide()
            }
        }

        override fun isAvailable(): Boolean = true

        override fun isInteractive(): Boolean = false

        override fun setTitle(title: String) = this@MainPage.setStageTitle(title)

        override fun onStageChanged(type: Int) {}

        override fun onHide() {}

        override fun isSupported(): Boolean = true

        override fun launchFunction(funName: String): Any = this@MainPage.launch(funName)

        /**
         * Below N there is no per-user locked state, so the user counts as unlocked and the
         * read-mode activity always starts. Otherwise, a still-locked user falls back to
         * unlock(null), which calls the plain unlock().
         */
        override fun tryUnlock() {
            fun isUserUnlocked(context: Context): Boolean {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    context.getSystemService(UserManager::class.java)!!.isUserUnlocked(Process.myUserHandle())
                } else {
                    true
                }
            }

            val unlocked = isUserUnlocked(this@MainPage.getHostContext())
            Log.d("DirectBoot", "UserLockState mIsUserUnlocked:" + unlocked)
            if (unlocked) {
                val hostContext = this@MainPage.getHostContext()
                val flashState = viewModel.controller.flashLightOn
                val currentPage = viewModel.run {
                    // Maps the pager's item index to the adapter's real page position before it is
                    // passed as "current_page".
                    adapter.getCurrentRealPos(binding.viewPager.currentItem)
                }
                a_2.E("start flashState:" + flashState)
                val intent = Intent("com.tallalix.lockscreen.levect.go.readmode")
                // NEW_TASK is needed because the activity is started from the host context rather
                // than from an activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("current_page", currentPage)

                hostContext.startActivity(intent)
                viewModel.stateLiveData.postValue(MainPageHelper.LoadState(3))
            } else {
                unlock(null)
            }
        }

        override fun unlock(intent: Intent?) {
            if (intent == null) {
                this@MainPage.unlock()
            } else {
                this@MainPage.unlock(intent)
            }
        }
    }

    /**
     * Declared before viewModel so it is already set when the lazy initializer first reads it.
     */
    private val callbacks: MainPageHost = PluginHost()
    private val viewModel: MainPageHelper by lazy { MainPageHelper(callbacks) }


    private val actionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            a_2.E("action " + intent.action)
            // Only these three actions are handled; any other action is ignored.
            when (intent.action) {
                "com.tallalix.lockscreen.levect.activity.unlock" -> {
                    unlock(MainActivity2.realAction(intent))
                }
                "com.tallalix.lockscreen.levect.activity.switch.page" -> {
                    // The switch waits until the helper's lifecycle is at least STARTED; a missing
                    // extra means page 0.
                    viewModel.lifecycleScope.launchWhenStarted { PageSwitchCoroutine(
                            viewModel,
                            intent.getIntExtra("current_page", 0)).run()
                        }
                }
                "com.tallalix.lockscreen.levect.activity.launch" -> {
                    launch(intent.getStringExtra("function"))
                }
                else -> {}
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        requestUiFeature(if (MainPageHelper.IS_R_OR_LATER) 5L else 7L)

        viewModel.registerReceivers(context)

        // Exported so broadcasts from outside the process can reach it; onDetach removes it again.
        getHostContext().registerReceiver(actionReceiver, MainActivity2.receiverFilter, Context.RECEIVER_EXPORTED)
    }

    override fun onCreate() {
        super.onCreate()

        viewModel.doCreate()
    }

    override fun onCreateView(parent: ViewGroup): View {
        return viewModel.createView()
    }

    override fun onScreenOn() {
        super.onScreenOn()
        viewModel.onScreenOn()
    }

    override fun onScreenOff() {
        super.onScreenOff()

        with(viewModel) {
            // Blocks resumeContent's visible state and forces the lock stage until the next
            // resume.
            resumeAllowed = false
            mCurrentConfig?.stageType = 1
            stateLiveData.postValue(MainPageHelper.LoadState(3))
            screenOffJob = lifecycleScope.launchWhenStarted { delayLock() }
            // Dropping the page owner from RESUMED to STARTED suspends work launched with
            // launchWhenResumed while the screen is off.
            pageOwner?.let { owner ->
                val registry = owner.registry
                if (registry.currentState == Lifecycle.State.RESUMED) {
                    registry.currentState = Lifecycle.State.STARTED
                }
            }
            with(controller) {
                screenOn = false
                // Cancels the controller's pending job before the screen-off coroutine starts, so
                // the two do not overlap.
                pendingJob?.cancel()
                pendingJob = null
                ownerLifecycle?.coroutineScope?.launchWhenStarted(ControllerScreenOffCoroutine(this))
            }
        }
    }

    override fun onConfigurationChanged(newConfig: TallalixLockscreenConfiguration) {
        with(viewModel) {
            // On the first call the stored config is seeded with the incoming one, so the diff
            // compares the config with itself.
            if (mCurrentConfig == null) {
                mCurrentConfig = newConfig
            }
            val diff = mCurrentConfig!!.diff(newConfig)
            mCurrentConfig = newConfig
            val stageType = newConfig.stageType
            val isLockStage = stageType == 1
            a_2.E("onConfigurationChanged:config " + diff + " " + stageType + " " + isLockStage)
            // Bit 1 marks a stage change: stage 1 posts LoadState(3) and stage 2 posts
            // LoadState(2). Any other stage returns from the whole method, so a flashlight change
            // (bit 2) in the same diff is not handled.
            if ((diff and 1) == 1) {
                a_2.E("a onConfigurationChanged:newConfig " + newConfig.stageType)
                val state = when (newConfig.stageType) {
                    1 -> MainPageHelper.LoadState(3)
                    2 -> MainPageHelper.LoadState(2)
                    else -> return
                }
                stateLiveData.postValue(state)
            }
            if ((diff and 2) == 2) {
                controller.onFlashlightChanged(newConfig.flashlightOn)
            }
        }
    }

    override fun onDestroyView() {
        viewModel.onDestroyView()

        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        with(viewModel) {
            // Marks the helper's lifecycle destroyed and clears its registration flag before
            // removing its receiver.
            lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
            receiverRegistered = false
            hostContext.unregisterReceiver(receiver)
        }
    }

    override fun onDetach() {
        super.onDetach()
        viewModel.unregisterReceivers()

        getHostContext().unregisterReceiver(actionReceiver)
    }
}
