/*
 * Forwards analytics events carried by start intents to Umeng on a coroutine, but only after
 * privacy consent is stored and Umeng reports that it is initialized. Type 1 sends an event id
 * with a string payload, and type 2 sends an event id with a map taken from a SerializableMap
 * extra.
 */
package com.zm.lockscreen.maidian

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.umeng.analytics.MobclickAgent
import com.zm.lockscreen.AppGlobals
import com.zm.lockscreen.model.setting.privacyDataStore
import extras.SerializableMap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class UmengMaiDianService : Service() {
	override fun onBind(intent: Intent): IBinder? {
		return null
	}

	override fun onDestroy() {
		super.onDestroy()
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		if (intent != null) {
			GlobalScope.launch {
				val privacy = this@UmengMaiDianService.privacyDataStore.data.first()
				if (!privacy.isAgree) return@launch
				// Wait until Umeng has been initialized
				if (!AppGlobals.umengInitializedFlow.value) {
					// Suspends until the flow emits true.
					if (!AppGlobals.umengInitializedFlow.filter { it }.first()) return@launch
				}
				// An intent without a type reads as 0 and sends nothing.
				when (intent.getIntExtra("type", defaultId)) {
					1 -> {
						intent.getStringExtra("event_id")?.let {
							AppGlobals.channel()
							MobclickAgent.onEvent(application, it, intent.getStringExtra("data")!!)
						}
					}

					2 -> {
						try {
							val stringExtra = intent.getStringExtra("event_id")
							val map: HashMap<String, Any> =
								(intent.getSerializableExtra("event_map") as SerializableMap).map as HashMap<String, Any>
							MobclickAgent.onEventObject(application, stringExtra, map)
						} catch (e: Exception) {
							e.printStackTrace()
							return@launch
						}
					}
				}
			}
		}
		// Tells the system not to restart the service after it is killed.
		return START_NOT_STICKY
	}

	companion object {
		private val defaultId = 0
	}
}
