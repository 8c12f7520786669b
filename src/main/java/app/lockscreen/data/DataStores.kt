/*
 * Declares four Context extension properties, each backed by one DataStore file whose contents are
 * stored as protobuf through ProtoSerializer, with a freshly constructed empty instance as the
 * default.
 */
package app.lockscreen.data

import android.content.Context
import androidx.datastore.dataStore
import com.zm.lockscreen.DownloadIds
import com.zm.lockscreen.Md5ForDownloadFileInfo
import com.zm.lockscreen.model.response.pictorials.ads.ClosedAd
import com.zm.lockscreen.model.response.pictorials.ads.ReportList

/**
 * The dataStore delegate keeps one store per file name within a process, so each file name must be
 * declared only once; until a file exists, reads yield the default value.
 */
internal val Context.downloadIdsStore by dataStore("downloadIds.ds", ProtoSerializer(DownloadIds(), DownloadIds.serializer()))
val Context.md5ForDownloadFileInfoStore by dataStore("Md5ForDownloadFileInfo.ds", ProtoSerializer(Md5ForDownloadFileInfo(), Md5ForDownloadFileInfo.serializer()))
internal val Context.closeAdInfoStore by dataStore("ClosedAd.ds", ProtoSerializer(ClosedAd(), ClosedAd.serializer()))
val Context.dataStoreReportList by dataStore("reportlist.ds", ProtoSerializer(ReportList(), ReportList.serializer()))
