/*
 * Gives every Context one file-backed DataStore of Switch, with Switch(false) given to
 * ProtoSerializer as its default value.
 */
package com.zm.lockscreen.ad

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import app.lockscreen.data.ProtoSerializer

val Context.switchDataStore: DataStore<Switch> by dataStore(
  fileName = "splashSwitchDataStore.ds",
  serializer = ProtoSerializer(Switch(false), Switch.serializer())
)
