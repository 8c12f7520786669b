/*
 * Fills a PictorialAdapter with magazine pages. loadData decodes the external magazine2.ds file
 * off the main thread. It then either replaces the adapter data or, in incremental mode, appends
 * only newly added entries to cachedItems. If storage is unavailable or loading fails,
 * updateAdapterData shows fallback pages built from a system JSON file or Magazines.default. It
 * then signals readiness through the conflated channel. oldMagazine keeps the last loaded
 * magazine, so later loads can work out what is new.
 */
package com.zm.lockscreen.ui

import com.zm.lockscreen.ui.PictorialAdapter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.annotation.Keep
import androidx.lifecycle.LifecycleCoroutineScope
import com.bytedance.msdk.base.a_2
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.zm.lockscreen.DataRequestService
import com.zm.lockscreen.Magazines
import com.zm.lockscreen.model.Data
import com.zm.lockscreen.model.response.pictorials.Pictorial
import app.panel.startMagazineRefresh
import app.panel.stopMagazineRefresh
import app.panel.updatePictorialAds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import java.io.File

abstract class MagazineUpdateHelper(
    val hostContext: Context,
    val magazineAdapter: PictorialAdapter,
    val lifecycleScope: LifecycleCoroutineScope
) {
    /**
     * Shape of the system magazine JSON; a missing data field defaults to an empty, non-final
     * page.
     */
    @Keep
    @JsonClass(generateAdapter = true)
    data class Response(val data: Data<Pictorial> = Data(emptyList(), false))

    /**
     * Conflated: a send never suspends, and repeated ready signals collapse into the latest one
     * for receivedFlow.
     */
    val channel = Channel<Boolean>(Channel.CONFLATED)
    val stateFlow = MutableStateFlow<List<Any?>>(listOf())

    val receivedFlow = channel.receiveAsFlow()

    /**
     * Fallback page list, built once by updateAdapterData and reused on later calls.
     */
    var items: ArrayList<com.zm.lockscreen.AdItem>? = null
    var requestInFlight = false
    /**
     * Set on every successful load; it is checked with isInitialized before any incremental
     * comparison.
     */
    lateinit var oldMagazine: Magazines

    /**
     * Subclasses decide whether a forced reload may append only the new entries instead of
     * replacing everything.
     */
    abstract fun canAppendIncremental(): Boolean

    fun updateAdapterData() {
        // When the adapter already holds an equal list, nothing is rebuilt and no ready signal is
        // sent.
        if (magazineAdapter.items != this.items) {
            if (this.items == null) {
                val realPictorials =
                    File("/system/media/wallpaper/Magazine/magazine.json")
                // A parse failure is printed and then treated like a missing file.
                val pictorials = if (realPictorials.isFile && realPictorials.exists()) {
                    val pictorialJson = kotlin.runCatching {
                        val json = Moshi.Builder().build()
                            .adapter(Response::class.java)
                            .fromJson(a_2.readText(realPictorials))
                        json
                    }
                    if (pictorialJson.isFailure) {
                        pictorialJson.exceptionOrNull()?.printStackTrace()
                    }
                    // This is null when parsing failed or when data or its list is absent, so the
                    // defaults are used.
                    pictorialJson.getOrNull()?.data?.list
                } else {
                    null
                }
                val insertAds = pictorials ?: Magazines.default.pictorials
                // The system pictorials are paired with the default ads, using a fixed rate of 2
                // instead of a magazine's rate.
                this.items = com.zm.lockscreen.buildPageList(insertAds, Magazines.default.pictorialAds, 2)
            }
            val localItems = this.items!!
            magazineAdapter.apply {
                // Cached items are dropped so no items from an incremental load linger.
                cachedItems.clear()
                datas.apply {
                    clear()
                    addAll(localItems)
                }
                notifyDataSetChanged()
                // 通知数据已就绪
                lifecycleScope.launch {
                    // send is a suspending call, so the signal goes out from a coroutine after the
                    // adapter has been refreshed.
                    ReadySignalSender(this@MagazineUpdateHelper)()
                }
            }
        }
    }

    fun loadData(forceUpdate: Boolean) {
        val newMagazineFile =
            File(File(Environment.getExternalStorageDirectory(), ".magazine/"), "magazine2.ds")
        a_2.D(newMagazineFile.toString(), "MagazineLock")
        // The file must exist as well as storage being mounted; otherwise the fallback path runs.
        val isMediaMounted = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED &&
                newMagazineFile.isFile
        if (!isMediaMounted) {
            // Polls every 3 seconds until storage mounts; polling is paused while the lifecycle is
            // below CREATED.
            lifecycleScope.launchWhenCreated {
                while (true) {
                    if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                        a_2.F("isMediaMounted wait time: ")
                        delay(3000)
                    } else {
                        break
                    }
                }
                if (requestInFlight) {
                    return@launchWhenCreated
                }
                if (newMagazineFile.isFile) {
                    // The retry uses forceUpdate false, so it always replaces the data completely.
                    loadData(false)
                } else {
                    // With no file present yet, DataRequestService in the named package is asked
                    // to produce the data.
                    Intent("com.tallalix.lockscreen.levect.data.request").apply {
                        component = ComponentName(
                            "com.tallalix.lockscreen.levect",
                            DataRequestService::class.java.canonicalName
                        )
                        setPackage("com.tallalix.lockscreen.levect")
                    }.also { intent ->
                        a_2.D(intent.toString(), "MagazineLock")
                        hostContext.startService(intent)
                    }
                }
            }
            // Fallback pages are shown right away while the wait above continues.
            updateAdapterData()
            return
        }

        flow {
            MagazineFileLoader(newMagazineFile)(this)
        }.flowOn(Dispatchers.IO)
            .onEach {
                a_2.E("pictorials  ${it.pictorials.size} ${it.pictorialAds.size}")
                magazineAdapter.apply {
                    // Sizes that never shrink keep the subList ranges valid. For example, 10 old
                    // and 14 new pictorials give subList(10, 14), which holds the 4 new ones.
                    if (forceUpdate &&
                        this@MagazineUpdateHelper::oldMagazine.isInitialized &&
                        canAppendIncremental() &&
                        oldMagazine.pictorials.size <= it.pictorials.size &&
                        oldMagazine.pictorialAds.size <= it.pictorialAds.size
                    ) {
                        val difPictorials = it.pictorials.subList(oldMagazine.pictorials.size, it.pictorials.size)
                        val difPictorialAds =
                            it.pictorialAds.subList(oldMagazine.pictorialAds.size, it.pictorialAds.size)
                        // New pages use the newly loaded magazine's rate.
                        val difItems = com.zm.lockscreen.buildPageList(difPictorials, difPictorialAds, it.rate)
                        // New items go to cachedItems; datas stays unchanged.
                        cachedItems.addAll(difItems)
                        // Advancing oldMagazine makes the next incremental load diff against this
                        // one.
                        oldMagazine = it
                        lifecycleScope.launchWhenStarted { stopMagazineRefresh(this@MagazineUpdateHelper) }
                        // This exits only the apply block, so the ad update below still runs.
                        return@apply
                    } else {
                        oldMagazine = it
                    }
                    val newItems = com.zm.lockscreen.buildPageList(it.pictorials, it.pictorialAds, it.rate)
                    // An empty result leaves the current pages in place, even though oldMagazine
                    // has already moved forward.
                    if (newItems.isNotEmpty()) {
                        cachedItems.clear()
                        datas.apply {
                            clear()
                            addAll(newItems)
                        }
                        notifyDataSetChanged()
                        lifecycleScope.launchWhenStarted { startMagazineRefresh(this@MagazineUpdateHelper) }
                    }
                }
                lifecycleScope.launchWhenStarted { updatePictorialAds(it) }
            }
            .catch {
                it.printStackTrace()
                a_2.E(it.toString())
                updateAdapterData()
            }
            .launchIn(lifecycleScope)
    }
}
