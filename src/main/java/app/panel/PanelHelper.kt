/*
 * Drives a lock screen's main page through a MainPageBinding: the magazine card, the tool list
 * rvTool with its bottom panel, toasts and a slide-to-switch hint. Subclasses report whether the
 * tool panel or magazine is shown, give the lock state and handle intents. This class toggles
 * views and runs view work on the lifecycle's coroutine scope, so that work waits until the page
 * is started or resumed. rvTool's translationY is the shared state: sliding animates it, and
 * updateMagazineBottom reads it to set isMagazineBottom, the open-tool button and cdMagazine's
 * bottom margin.
 */
package app.panel

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.ViewAnimator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.tallalix.lockscreen.levect.R
import com.bytedance.msdk.base.a_2
import com.zm.lockscreen.PictorialSplashAd
import com.zm.lockscreen.model.response.pictorials.Pictorial
import com.zm.lockscreen.ui.MainPageHelper
import com.zm.lockscreen.ui.MainPageHelper.MagazineController
import com.tallalix.lockscreen.ui.tool.ToolAdapter
import com.tallalix.lockscreen.ui.tool.ToolPanel
import config.PanelConfig
import databinding.MainPageBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import listener.PanelUpdateListener

abstract class PanelHelper {
    /**
     * switchToMain reads a system setting through this context, so it must be assigned before that
     * method's coroutine runs.
     */
    lateinit var hostContext: Context
    var panelConfig: PanelConfig? = null
    var binding: MainPageBinding? = null
    var lifecycle: Lifecycle? = null
    var toolListener: ToolPanel? = null
    var slideEnabled = false
    var magazineEnabled = false
    lateinit var toolAdapter: ToolAdapter
    var isAnimating = false
    var isMagazineBottom = false
    /**
     * Holds the delayed slide-hint job from switchToMain; it is cancelled and cleared before a new
     * one starts and when the magazine panel is hidden.
     */
    var mainJob: Job? = null
    var updateJob: Job? = null
    var pictorial: Pictorial? = null
    var magazineStatus: PictorialSplashAd? = null
    /**
     * Tracks the pending hide of the current toast, so a newer message can cancel it before it
     * hides the new text.
     */
    var toastJob: Job? = null
    var flashLightOn = false
    var hasPendingUpdate = false
    var enabled = true

    /**
     * Created on first use with this helper, which lets it read hasPendingUpdate back through
     * panelHelper.
     */
    val slideHelper: SlideToSwitchView by lazy {
        SlideToSwitchView(this)
    }

    /**
     * Built on first access from binding, so binding must be non-null by then; it spins ivLoading
     * one full turn every 300 ms until stopped.
     */
    internal val rotationAnimator by lazy {
        ObjectAnimator.ofFloat(binding!!.ivLoading, View.ROTATION, 0f, 360f).apply {
            duration = 300
            repeatCount = ObjectAnimator.INFINITE
        }
    }

    val statusFlow = MutableStateFlow("")

    /**
     * Seeded from flashLightOn at construction, which is false; later changes go through
     * setFlashLight.
     */
    val flashLightFlow = MutableStateFlow(flashLightOn)

    companion object {
        // bit 1 of flags sets updateSucceeded, bit 2 sets showToast
        @JvmStatic
        fun launchPanel(magazine: MagazineController, flags: Int) {
            // Example: flags 3 sets both, flags 2 sets only showToast, and flags 0 sets neither.
            val updateSucceeded = (flags and 1) != 0
            val showToast = (flags and 2) != 0
            magazine.isAnimating = false
            // Nothing runs if the controller has no lifecycle; otherwise the result is reported
            // once it reaches STARTED, with showToast passed first.
            magazine.lifecycle?.coroutineScope?.launchWhenStarted { magazine.magazineLoadCompleted(showToast, updateSucceeded) }
        }
    }

    abstract fun isToolPanelShown(): Boolean
    abstract fun isMagazineShown(): Boolean

    fun setBottomPanelVisible(isShown: Boolean) {
        // the bottom panel is never shown on Android 12 and later
        val visible = if (Build.VERSION.SDK_INT >= 31) false else isShown
        binding!!.ctBottomPanel.visibility = if (visible) View.VISIBLE else View.GONE
    }

    abstract fun onBottomPanelExpanded()

    /**
     * Animates rvTool from wherever it sits back to translationY 0 over 200 ms and feeds each
     * frame to PanelUpdateListener.
     */
    fun slideBottomPanel() {
        binding!!.rvTool.apply {
            ObjectAnimator.ofFloat(this, ViewAnimator.TRANSLATION_Y, translationY, 0f).apply {
                duration = 200
                addUpdateListener(PanelUpdateListener(this@PanelHelper, 1))
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        // Android also calls onAnimationEnd after a cancel, so the bottom state is
                        // recomputed in both cases.
                        updateMagazineBottom()
                    }
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}
                })
            }.start()
        }
    }

    /**
     * Hides the magazine card, restores the main views according to magazineEnabled, then starts
     * HideMagazineCoroutine and recomputes the bottom layout.
     */
    fun hideMagazinePanel() {
        binding!!.card.cardView.apply {
            visibility = View.GONE
            mainJob?.cancel()
            mainJob = null
        }
        binding!!.also {
            setBottomPanelVisible(true)
            it.cdMagazine.visibility = if (magazineEnabled) View.VISIBLE else View.GONE
            it.cvTopPanel.visibility = if (magazineEnabled) View.VISIBLE else View.GONE
            updateToolVisibility(it)
            mainJob?.cancel()
            mainJob = null
            lifecycle?.coroutineScope?.launchWhenStarted(HideMagazineCoroutine(this@PanelHelper))
            updateMagazineBottom()
        }
    }

    fun setUpdateProgress(progress: Int) {
        binding!!.tvUpdateProgress.text =
            binding!!.tvUpdateProgress.context.getString(R.string.update_process, progress)
    }

    fun updateToolVisibility(binding: MainPageBinding) {
        (if (magazineEnabled && !MainPageHelper.IS_T_OR_LATER) View.VISIBLE else View.GONE).apply {
            binding.rvTool.visibility = this
        }
    }

    /**
     * Returns null and runs nothing when no lifecycle is set; otherwise the block waits until the
     * lifecycle is RESUMED.
     */
    fun launchResumed(block: suspend () -> Unit): Job? {
        return lifecycle?.coroutineScope?.launchWhenResumed {
            block.invoke()
        }
    }

    abstract suspend fun isLockScreenActive(): Boolean

    fun showToast(msg: String) {
        // The target view is picked at call time: tvToast on the main page, or the card's
        // tvCardToast while the magazine is shown.
        if (!isMagazineShown()) {
            launchResumed {
                binding!!.tvToast.also {
                    it.text = msg
                    it.visibility = View.VISIBLE
                    // Cancelling the earlier hide job keeps it from hiding this new message early.
                    toastJob?.cancel()
                    toastJob = launchResumed {
                        a_2.pause(2000L)
                        it.visibility = View.GONE
                    }
                }
            }
        } else {
            launchResumed {
                binding!!.card.tvCardToast.also {
                    it.text = msg
                    it.visibility = View.VISIBLE
                    toastJob?.cancel()
                    toastJob = launchResumed {
                        a_2.pause(2000L)
                        it.visibility = View.GONE
                    }
                }
            }
        }
    }

    fun setFlashLight(on: Boolean) {
        // The field and the flow change at once, in the order of the calls.
        flashLightOn = on
        flashLightFlow.value = on
    }

    abstract fun onNewIntent(intent: Intent?)

    /**
     * Resets the page to its main state once STARTED, pushes rvTool down and may schedule the
     * slide hint.
     */
    fun switchToMain() {
        lifecycle?.coroutineScope?.launchWhenStarted {
            binding!!.also {
                setBottomPanelVisible(true)
                // Example: with magazineEnabled true, IS_R_OR_LATER true and no mark, cdMagazine
                // is visible unless IS_T_OR_LATER is true and the magazine is shown. INVISIBLE
                // still keeps its layout space.
                it.cdMagazine.visibility = if ((((!MainPageHelper.IS_T_OR_LATER || !isMagazineShown()) && MainPageHelper.IS_R_OR_LATER) && magazineEnabled) && (magazineStatus?.marked != true)) View.VISIBLE else View.INVISIBLE
                it.cvTopPanel.visibility = View.GONE
                updateToolVisibility(it)
                // Offsetting rvTool by its pivotY moves it off the bottom, so the following
                // updateMagazineBottom sets isMagazineBottom false unless pivotY is 0.
                binding!!.rvTool.translationY = binding!!.rvTool.pivotY
                updateMagazineBottom()
                it.ivOpenTool.visibility = View.VISIBLE
                (binding!!.cdMagazine.layoutParams as ConstraintLayout.LayoutParams).also { params ->
                    params.bottomMargin = 0
                    binding!!.cdMagazine.layoutParams = params
                }
                // hint the slide-to-switch animation unless the system setting turns it off
                if (Settings.System.getInt(hostContext.contentResolver, "tallalix_left_to_right_show", 0) != 1) {
                    if (isMagazineShown()) {
                        mainJob?.cancel()
                        mainJob = null
                        mainJob = lifecycle?.coroutineScope?.launchWhenStarted {
                            a_2.pause(2000L)
                            slideHelper.run {
                                // The animation plays only when the slide view's visibleState is
                                // nonzero and an update is pending; stepToFrame(0, true) starts it
                                // from the first frame.
                                if (visibleState != 0 && panelHelper.hasPendingUpdate) {
                                    a_2.D("sivSlideToSwitch.stepToFrame", "MagazineLock")
                                    svgaView.visibility = View.VISIBLE
                                    svgaView.stepToFrame(0, true)
                                }
                            }
                        }
                    }
                }
                toolListener?.hide()
            }
        }
    }

    /**
     * All bottom state is derived from rvTool.translationY once the lifecycle is STARTED.
     */
    fun updateMagazineBottom() {
        lifecycle?.coroutineScope?.launchWhenStarted {
            (binding!!.cdMagazine.layoutParams as ConstraintLayout.LayoutParams).also { params ->
                isMagazineBottom = binding!!.rvTool.translationY == 0f
                binding!!.ivOpenTool.visibility = if (!isMagazineBottom) View.VISIBLE else View.GONE
                val isMagazine = isMagazineShown()
                // Example: pivotY 100 and translationY 40 give 100*3/2-40 = 110 px. While the
                // magazine is shown, the margin is 0.
                val savedMargin = if (isMagazine) 0 else (binding!!.rvTool.pivotY * 3 / 2 - binding!!.rvTool.translationY).toInt()
                params.bottomMargin = savedMargin
                // Example: with height 200 and pivotY 100, translationY 0 gives 100, which is not
                // above 100, so only a negative offset triggers it; height/2 uses integer
                // division.
                if (isMagazine && binding!!.rvTool.pivotY - binding!!.rvTool.translationY > binding!!.rvTool.height / 2) {
                    onBottomPanelExpanded()
                }
                // Assigning the params back makes the view apply the new margin.
                binding!!.cdMagazine.layoutParams = params
            }
        }
    }
}
