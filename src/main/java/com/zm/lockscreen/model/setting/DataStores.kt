/*
 * Declares three Context-scoped DataStores, each persisting one value to its own file through a
 * ProtoSerializer built from a default instance and its serializer.
 */
package com.zm.lockscreen.model.setting

import android.content.Context
import androidx.datastore.dataStore
import app.lockscreen.data.ProtoSerializer
import com.zm.lockscreen.Magazines

val Context.settingDataStore by dataStore(
    fileName = "settingDataStore.ds",
    ProtoSerializer(Setting(), Setting.serializer())
)

/**
 * Private, so reachable only within this file.
 */
private val Context.magazineDataStore by dataStore(
    fileName = "magazineDataStoreForActivity.ds",
    ProtoSerializer(Magazines.default, Magazines.serializer())
)

val Context.privacyDataStore by dataStore(
    fileName = "PrivacyDataStore.ds",
    ProtoSerializer(Privacy(), Privacy.serializer())
)
