/*
 * Context extension property delegating to a DataStore of ToolOrder kept in the file
 * toolOrderStore.ds and serialized through ProtoSerializer.
 */
package com.tallalix.lockscreen.ui.tool

import android.content.Context
import androidx.datastore.dataStore
import app.lockscreen.data.ProtoSerializer

val Context.toolOrderStore by dataStore(
    fileName = "toolOrderStore.ds",
    serializer = ProtoSerializer(ToolOrder(), ToolOrder.serializer())
)
