/*
 * Lists what the magazine page calls on its host, with default bodies so a host overrides only
 * what it needs. Several methods forward to others, such as launch to launchFunction, tryUnlock to
 * unlock(null), setTitle and onMainModeChanged to updateTitle.
 */
package app.panel

import android.content.Context
import android.content.Intent

/** What the magazine page asks of whoever shows it: the keyguard plug-in (MainPage) or read mode (MainActivity2). */
interface MainPageHost {
    /**
     * getContext, getHostContext and hostContext call each other in a ring. The context comes from
     * whichever one the host overrides.
     */
    fun getContext(): Context = getHostContext()
    fun getHostContext(): Context = hostContext()
    fun hostContext(): Context = getContext()
    fun launchFunction(funName: String): Any = false
    fun launch(funName: String): Any = launchFunction(funName)
    fun setStageType(stageType: Int) {}
    fun setTitle(title: String) = updateTitle(title)
    fun updateTitle(title: String) {}
    fun finishPage() {}
    fun switchPage(index: Int) {}
    fun switchMagazineMode() {}
    /**
     * The defaults report lock-screen mode, an available and interactive host, and a hidden ad.
     * isHostActive is the one check that defaults to false.
     */
    fun isLockScreenMode(): Boolean = true
    fun tryShowAd() {}
    fun unlock(intent: Intent?) {}
    fun tryUnlock() = unlock(null)
    fun isAdHidden(): Boolean = true
    fun canResume(): Boolean = true
    fun resumeContent() {}
    fun isAvailable(): Boolean = true
    fun isInteractive(): Boolean = true
    fun onStageChanged(type: Int) {}
    fun onHide() {}
    fun isSupported(): Boolean = true
    fun onMainModeChanged(mode: String) = updateTitle(mode)
    fun isHostActive(): Boolean = false
    fun onScreenOn() {}
    fun onScreenOff() {}
}
