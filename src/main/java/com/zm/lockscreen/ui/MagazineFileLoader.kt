/*
 * Reads the whole file with ProtoSerializer, starting from an empty Magazines and its serializer,
 * and emits one decoded result to the collector.
 */
package com.zm.lockscreen.ui

import app.lockscreen.data.ProtoSerializer
import com.zm.lockscreen.Magazines
import kotlinx.coroutines.flow.FlowCollector
import java.io.File

//加载杂志文件的
class MagazineFileLoader(private val file: File) {

    suspend operator fun invoke(collector: FlowCollector<Magazines>) {
        // The stream is closed by use before emitting, so the collector never runs while the file
        // is open.
        val magazines = file.inputStream().use {
            ProtoSerializer(Magazines(), Magazines.serializer()).readFrom(it)
        }
        collector.emit(magazines)
    }

}
