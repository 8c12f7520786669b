/*
 * Checks a server for an app update and downloads the new package. buildUpdateRequest builds a
 * JSON envelope of device and app details; postToUrls encrypts it with DES and posts it to each
 * URL in turn through postAndDecrypt until one answers; parseUpdateResponse turns the decrypted
 * reply into an UpdateInfo, which is saved only when its version is newer than the installed one.
 * startDownload then builds an OkDownload task, and attachListener enqueues it with a listener
 * that saves size and progress, posts throttled notifications and sends status codes to the
 * registered observers. The task, state code, total size and throttle fields are shared by those
 * callbacks and the connectivity receiver.
 */
package app.update.http;

import app.util.CoroutineUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.channel.ChannelUtil;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.SpeedCalculator;
import app.download.breakpoint.BreakpointStoreHost;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import app.download.listener.DefaultDownloadListener;
import app.update.DownloadInfoManager;
import app.update.NetworkTypeChecker;
import app.update.UpdateNotifier;
import app.update2.IProgressObserver;
import app.update2.UpdateMonitor;

import system.SystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one download at a time: startDownload replaces downloadTask, and every callback writes the
 * same instance fields.
 */
public final class HttpManager {
    public final Context context;

    /**
     * Set to true in infoReady unless the download's policy is 2. Only while it is true does
     * progress post notifications.
     */
    public boolean autoDownload = false;
    /**
     * Set to true in taskEnd for every end cause, and nothing in this class sets it back. Once it
     * is true, the connectivity receiver ignores network loss.
     */
    public boolean taskFinished = false;

    /**
     * Keyed by name. The constructor stores its observer under "DownManager", so a later put with
     * that key replaces it. Both notifyState and the progress callback walk the values.
     */
    public final HashMap<String, IProgressObserver> listeners = new HashMap();

    /**
     * Null until startDownload runs. If the network drops while it is null, the receiver reports
     * state 0 directly instead of cancelling.
     */
    public DownloadTask downloadTask;
    /**
     * Status code passed to notifyState: 1 for a completed download, 5 for an error, and 0 for a
     * cancel or a network loss with no task.
     */
    public int downloadState;
    public final ConnectivityReceiver connectivityReceiver;
    public final UpdateNotifier progressNotifier;

    /**
     * Filled from the breakpoint info in infoReady, before any progress callback. progress clamps
     * the current offset to it.
     */
    public long totalBytes;// 总字节数，供进度通知使用

    /**
     * Offset at which the last notification was posted. A value of 0 means none yet, so the first
     * progress callback skips the 0.5% step test. notifyState(1) resets it for the next download.
     */
    public int lastProgress = 0;
    /**
     * Wall-clock millis of the last notification. It starts at 0, so the first 1.5 s test always
     * passes.
     */
    public long lastNotifyTime;

    /**
     * Filled by parseUpdateResponse. Policy 3 never reaches an instance, 6 is turned into 5 or 2,
     * 4 makes startDownload require Wi-Fi, and 2 leaves autoDownload off. timeInterval falls back
     * to 24 when the server omits it or sends 0.
     */
    public static final class UpdateInfo {
        public String title;
        public String content;
        public String fileUrl;
        public int policy;
        public int version;
        public int timeInterval = 24;
        public String md5;
        public long totalSize;
    }

    /**
     * A RemoteException from one observer is logged and skipped, so the other observers are still
     * told.
     */
    public final void notifyState(int state) {
        for (IProgressObserver listener : listeners.values()) {
            try {
                listener.onStatusChanged(state);
            } catch (RemoteException e) {
                CoroutineUtils.log(5, "HttpManager", "Notify target:" + listener, e);
            }
        }
        if (state == 1) {
            lastProgress = 0;
        }
    }

    /**
     * Returns "" if encryption throws before any post. It returns null if every URL fails or
     * returns an empty body. Otherwise it returns the trimmed, decrypted text of the first URL
     * that answers. An empty URL list leaves the result as "".
     */
    public static String postToUrls(String req, ArrayList<String> urls) {
        String respon = "";
        try {
            byte[] input = req.getBytes("utf-8");

            String key = "PLACEHOLDER_DES_KEY";
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(new DESKeySpec(key.getBytes()));
            // NoPadding needs the input length to be a multiple of the 8-byte DES block, which the
            // next step ensures.
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, securekey);
            int inputLength = input.length;
            // Rounds up to the next multiple of 8 with zero bytes. Example: length 13 gives 13|7 =
            // 15, plus 1 is 16, and bytes 13 to 15 are zero. A length of 16 or 0 is left
            // unchanged.
            if ((inputLength & 7) != 0) {
                int pad = inputLength | 7;
                int paddedLength = pad + 1;
                input = Arrays.copyOf(input, paddedLength);
                Arrays.fill(input, inputLength, paddedLength, (byte) 0);
            }
            input = cipher.doFinal(input);
            // The input is encrypted once and the same bytes go to every URL. The loop stops at
            // the first non-null reply, so a failure or empty body moves on to the next URL.
            for (String url : urls) {
                respon = postAndDecrypt(url, input);
                if (respon != null) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CoroutineUtils.logE("queryUpdateDoPost Exception = " + e.toString());
        }

        // String.trim drops every char up to U+0020, NUL included, so trailing zero bytes left by
        // NoPadding decryption are removed along with whitespace.
        if (respon != null) {
            respon = respon.trim();
        }
        return respon;
    }

    /**
     * Sends the already encrypted bytes as a POST body and decrypts the reply with the same DES
     * key and mode. Any failure inside the try is logged and yields null, so the caller only sees
     * null or text.
     */
    public static String postAndDecrypt(String urlString, byte[] req) throws IOException {
        InputStream inputStream;
        HttpURLConnection conn = null;
        ByteArrayOutputStream outputStream = null;
        String respon = null;
        CoroutineUtils.logD("HttpManager", "urlString = " + urlString);
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Waits up to 30 s to connect and 40 s for each read.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(40000);
            conn.setRequestMethod("POST");
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("contentType", "utf-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Always a multiple of 8, because postToUrls pads before encrypting.
            conn.setRequestProperty("Content-Length", "" + req.length);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(req);
            out.flush();
            out.close();

            // The request is sent when the response is read. An HTTP error status makes
            // getInputStream throw, which ends in the catch and returns null.
            inputStream = conn.getInputStream();
            outputStream = new ByteArrayOutputStream();
            // Copies the whole reply in 1 KB chunks until read returns -1.
            byte[] data = new byte[1024];
            int len;
            while ((len = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, len);
            }
            byte[] result = null;

            // An empty reply leaves respon null, so postToUrls tries the next URL.
            if (outputStream.size() > 0) {
                result = outputStream.toByteArray();
                String key = "PLACEHOLDER_DES_KEY";
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey securekey = keyFactory.generateSecret(new DESKeySpec(key.getBytes()));
                Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, securekey);
                // With NoPadding, a reply whose length is not a multiple of 8 makes doFinal throw,
                // and the method returns null.
                byte[] finalResult = cipher.doFinal(result);
                // Decoded with the platform default charset. Any zero padding remains until
                // postToUrls trims it.
                respon = new String(finalResult);
            }

        } catch (Exception e) {
            e.printStackTrace();
            CoroutineUtils.logE("queryUpdateDoPost Exception = " + e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
        return respon;
    }

    /**
     * Returns a JSON object whose "head" and "body" values are themselves serialized JSON strings,
     * not nested objects. The body carries a tInfo object of device, build and app fields. It
     * returns null if filling tInfo hits a JSONException.
     */
    public final String buildUpdateRequest() {
        JSONObject tInfoObject = new JSONObject();
        JSONObject bodyObject = new JSONObject();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = DownloadInfoManager.getPackageInfo(this.context, packageName);

        try {
            // The value is read from a global setting named after the package plus "_imei". The
            // key is left out when the value is empty, and a read error is only logged.
            String imeiStr = Settings.Global.getString(this.context.getContentResolver(), this.context.getPackageName() + "_imei");
            if (!TextUtils.isEmpty(imeiStr)) {
                tInfoObject.put("imei", imeiStr);
            }
            CoroutineUtils.logI("HttpManager", "getUpdateQueryRequestContent debug imei:" + imeiStr);
        } catch (Exception e) {
            CoroutineUtils.logI("HttpManager", "getUpdateQueryRequestContent debug imei err:" + e);
        }
        // Has its own try, so a failure here leaves out only device and bom and the other fields
        // are still sent.
        try {
            String devicestr = SystemProperties.get(this.context, "ro.build.tallalix.customer.device");
            tInfoObject.put("device", devicestr);
            CoroutineUtils.logI("HttpManager", "getUpdateQueryRequestContent pad device:" + devicestr);
            // If the meta-data bundle has no "bom" key, getString returns null and String.valueOf
            // turns it into the text "null".
            String bom = String.valueOf(this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("bom"));
            tInfoObject.put("bom", bom);
            CoroutineUtils.logI("HttpManager", "getUpdateQueryRequestContent pad bom:" + bom);
        } catch (Exception e2) {
            CoroutineUtils.logI("HttpManager", "getUpdateQueryRequestContent pad err:" + e2);
        }
        // Only a JSONException is caught here, and it aborts the whole request with null.
        try {

            tInfoObject.put("hman", Build.MANUFACTURER);
            tInfoObject.put("htype", Build.MODEL);
            tInfoObject.put("osVer", Build.VERSION.RELEASE);
            tInfoObject.put("chId", ChannelUtil.getChannelId(context));
            tInfoObject.put("appId", ChannelUtil.getCustomerId(context));
            tInfoObject.put("apkVer", packageInfo.versionCode);
            tInfoObject.put("apkVerName", packageInfo.versionName);
            tInfoObject.put("pName", packageName);
            tInfoObject.put("sdkApiVer", Build.VERSION.SDK_INT);
            tInfoObject.put("boardPlat", SystemProperties.get(this.context, "ro.board.platform"));
            // sb starts empty, so systemVer is the label reduced to lower-case letters followed by
            // the version property. Example: label "Ab-12c" becomes "abc", and version "9.0" makes
            // "abc9.0".
            StringBuilder sb = new StringBuilder();
            String tallalix_os_lable = SystemProperties.get(this.context, "ro.build.freemeos_label");
            StringBuffer sb_ver = new StringBuffer();
            if (tallalix_os_lable != null) {
                // keep only letters, lower-cased
                for (int i = 0; i < tallalix_os_lable.length(); i++) {
                    char c = tallalix_os_lable.charAt(i);
                    if (Character.isUpperCase(c)) {
                        sb_ver.append(Character.toLowerCase(c));
                    } else if (Character.isLowerCase(c)) {
                        sb_ver.append(c);
                    }
                }
            }
            tInfoObject.put("systemVer", sb.append(sb_ver.toString()).append(SystemProperties.get(this.context, "ro.build.version.freemeos")).toString());
            // projectId keeps the text before the first underscore. For example, "P123_V2" becomes
            // "P123", and an empty value is sent as "".
            String str = SystemProperties.get(this.context, "ro.build.tyd.custom.hw_version");
            if (CoroutineUtils.isEmpty(str)) {
                str = "";
            } else if (str.indexOf("_") != -1) {
                str = str.substring(0, str.indexOf("_"));
            }
            tInfoObject.put("projectId", str);
            tInfoObject.put("customId", ChannelUtil.getCustomerId(context));
            tInfoObject.put("brandId", SystemProperties.get(this.context, "ro.product.brand"));
            tInfoObject.put("channel_no", SystemProperties.get(this.context, "ro.build.freemeos_channel_no"));
            tInfoObject.put("customer_br", SystemProperties.get(this.context, "ro.build.freemeos_customer_br"));
            tInfoObject.put("customer_no", SystemProperties.get(this.context, "ro.build.freemeos_customer_no"));
            tInfoObject.put("label", SystemProperties.get(this.context, "ro.build.freemeos_label"));
            tInfoObject.put("multiPackage", SystemProperties.get(this.context, "ro.vendor.tallalix.multipackage_support"));
            // Has its own try, so failing to read the signature leaves out only appSign.
            try {
                tInfoObject.put("appSign", SystemProperties.getSignature(this.context, this.context.getPackageName()));
            } catch (Exception e3) {
                CoroutineUtils.logI("HttpManager", "appSign get err:" + e3);
            }
            bodyObject.put("tInfo", tInfoObject);
        } catch (JSONException e4) {
            e4.printStackTrace();
            return null;
        }
        String body = bodyObject.toString();
        if (body == null) {
            return null;
        }
        String head = "";
        // A random UUID, split into its two 64-bit halves, tags each request in the head.
        UUID uuid = UUID.randomUUID();
        long msb = uuid.getMostSignificantBits();
        long lsb = uuid.getLeastSignificantBits();

        try {
            JSONObject headObject = new JSONObject();
            headObject.put("ver", 1);
            headObject.put("type", 1);
            headObject.put("msb", msb);
            headObject.put("lsb", lsb);
            headObject.put("mcd", 103001);
            head = headObject.toString();
        } catch (JSONException e5) {
            e5.printStackTrace();
        }

        try {
            JSONObject headBodyObject = new JSONObject();
            headBodyObject.put("head", head);
            headBodyObject.put("body", body);
            return headBodyObject.toString();
        } catch (JSONException e6) {
            // Rethrown unchecked, because the method has no checked exceptions.
            throw new IllegalArgumentException(e6);
        }
    }


    /**
     * Returns null for empty input, malformed JSON, a missing or nonzero errorCode, policy 3, a
     * missing required field, or a version that is not newer. Only a returned result is also saved
     * through DownloadInfoManager.
     */
    public final UpdateInfo parseUpdateResponse(String result) {

        if (TextUtils.isEmpty(result)) {
            return null;
        }
        UpdateInfo response = null;
        try {
            JSONObject wrapper = new JSONObject(result);
            // The value is thrown away, but getString throws when "head" is missing, so such a
            // reply is rejected.
            wrapper.getString("head");
            String http_body = wrapper.getString("body");
            JSONObject bodyObject = new JSONObject(http_body);

            if (bodyObject.has("errorCode") && bodyObject.getInt("errorCode") == 0) {
                final int receivedPolicy = bodyObject.getInt("policy");
                if (receivedPolicy == 3) {
                    return null;
                } else {
                    response = new UpdateInfo();
                    response.title = bodyObject.getString("title");
                    response.content = bodyObject.getString("content");
                    response.policy = bodyObject.getInt("policy");
                    CoroutineUtils.logI("HttpManager", "auto update proto bef response.policy :" + response.policy);
                    // Policy 6 becomes 5 when a silent update is possible and 2 otherwise. If the
                    // check throws, the policy stays 6.
                    if (response.policy == 6) {
                        try {
                            if (DownloadInfoManager.canSilentUpdate(this.context)) {
                                response.policy = 5;
                            } else {
                                response.policy = 2;
                            }
                        } catch (Exception e) {
                            CoroutineUtils.logE("HttpManager", "auto update proto err:" + e);
                        }
                    }
                    CoroutineUtils.logI("HttpManager", "auto update proto after response.policy :" + response.policy);
                    response.version = bodyObject.getInt("ver");
                    response.fileUrl = bodyObject.getString("fileUrl");
                    response.md5 = bodyObject.getString("md5");
                    response.totalSize = bodyObject.getLong("totalSize");
                    PackageInfo packageInfo = DownloadInfoManager.getPackageInfo(this.context, this.context.getPackageName());
                    // If the field is absent or 0, the value is 24. A value such as 12 is kept as
                    // is.
                    int timeInterval = bodyObject.has("timeInterval") ? bodyObject.getInt("timeInterval") : 24;
                    if (timeInterval == 0) {
                        timeInterval = 24;
                    }
                    CoroutineUtils.logD("HttpManager", "timeInterval = " + timeInterval);
                    response.timeInterval = timeInterval;
                    // For example, with installed versionCode 40 and server ver 41, the info is
                    // saved and returned. With 41 against 41, nothing is saved and null is
                    // returned.
                    if (packageInfo.versionCode < response.version) {
                        DownloadInfoManager.saveUpdateInfo(this.context, response);
                        return response;
                    }
                    response = null;
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
            response = null;
        }
        return response;
    }

    /**
     * Builds the receiver but does not register it; infoReady does that once a download has
     * started.
     */
    public HttpManager(Context context, IProgressObserver observer) {
        this.context = context;
        this.progressNotifier = UpdateMonitor.getInstance(context).getNotifier();
        this.listeners.put("DownManager", observer);
        this.connectivityReceiver = new ConnectivityReceiver();
    }

    /**
     * Acts only on a connectivity change that leaves no usable network, while the current download
     * has not ended.
     */
    public final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            NetworkTypeChecker network = UpdateMonitor.getInstance(HttpManager.this.context).getNetworkState();
            CoroutineUtils.logD("HttpManager", "action = " + action);
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE") && !network.isNetworkAvailable() && !taskFinished) {
                CoroutineUtils.logD("HttpManager", "MyBroadcastReceiver network error, Auto download disabled.");
                DownloadTask task = downloadTask;
                // Cancelling sends the state change through the listener's taskEnd instead of
                // handling it here.
                if (task != null) {
                    // cancel the running task
                    OkDownload.with().downloadDispatcher().cancel(task);
                } else {
                    // No task exists yet, so state 0 is reported directly.
                    downloadState = 0;
                    CoroutineUtils.logI("HttpManager", ">>>>>>>>>>>MyBroadcastReceiver>>>>>>>downloadTask mDownloadSate = " + downloadState);
                    notifyState(downloadState);
                }
            }
        }
    }

    /**
     * Saves into the directory from getDownloadPath under info.apkFilename. Callbacks run off the
     * UI thread, with progress at most once a second. A file that is already complete is
     * downloaded again. Wi-Fi is required only when the saved update's policy is 4; with no saved
     * update it is not required.
     */
    public final void startDownload(DownloadInfo info) {
        Context context = this.context;
        String path = DownloadInfoManager.getDownloadPath(context);
        String apkFilename = info.apkFilename;
        CoroutineUtils.logD("HttpManager", ">>>>>>>>>>>>>>>>>>doGetFile path = " + path);
        CoroutineUtils.logD("HttpManager", ">>>>>>>>>>>>>>>>>>doGetFile url = " + info.url + ">>>>apkFilename = " + info.apkFilename);
        // The policy comes from the UpdateInfo saved by parseUpdateResponse, not from info.
        UpdateInfo hv = DownloadInfoManager.getUpdateInfo(context);
        CoroutineUtils.logI("HttpManager", ">>>>>>>>>>>>>>>>>>info.policy = " + (hv == null ? -1 : hv.policy));
        CoroutineUtils.logD("HttpManager", ">>>>>>>>>>>>>>>>>downloadTask init ");
        downloadTask = new DownloadTask.Builder(info.url, Uri.fromFile(new File(path)))
                .setAutoCallbackToUIThread(false)
                .setMinIntervalMillisCallbackProcess(1000)
                .setFilename(apkFilename)
                .setPassIfAlreadyCompleted(false)
                .setWifiRequired(hv != null && hv.policy == 4)
                .build();
        CoroutineUtils.logD("HttpManager", ">>>>>>>>>>>>>>>>>downloadTask will setTag.");
        CoroutineUtils.logD("HttpManager", ">>>>>>>>>>>>>>>>>downloadTask will taskEnqueue.");
        attachListener(downloadTask, info);
    }

    /**
     * enqueue returns at once, and the listener below runs on download threads and writes the
     * shared fields.
     */
    public final void attachListener(DownloadTask task, final DownloadInfo info) {
        try {
            task.enqueue(new DefaultDownloadListener() {
                @Override
                public void taskStart(@NonNull DownloadTask task) {
                    CoroutineUtils.logI("HttpManager", ">>>>>>>>>>>>>>>>>>downloadTask taskStart");
                }

                @Override
                public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
                    CoroutineUtils.logI("HttpManager", ">>>>>>>>>>>>>>>>>>downloadTask connectEnd = ");
                }

                @Override
                public void connectEnd(@NonNull DownloadTask task, int blockIndex, int requestContentLength, @NonNull Map<String, List<String>> requestHeaderFields) {
                    CoroutineUtils.logI("HttpManager", ">>>>>>>>>>>>>>>>>>downloadTask connectEnd = ");
                }

                @Override
                public void blockEnd(@NonNull DownloadTask task, BlockInfo block, @NonNull SpeedCalculator tinfo) {
                    CoroutineUtils.logI("HttpManager", ">>>>>>>>>>>>>>>>>>downloadTask blockEnd = ");
                }

                @Override
                public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo downloadInfo, boolean fromBreakpoint, @NonNull BreakpointStoreHost.BreakpointSnapshot model) {
                    CoroutineUtils.logI("HttpManager", ">>>>>>>>>>>>>>>>>>downloadTask infoReady");
                    IntentFilter filter = new IntentFilter();//创建IntentFilter对象
                    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    // Network loss is watched only once the task has its size, so a drop before
                    // that is not cancelled here.
                    context.registerReceiver(connectivityReceiver, filter);
                    // Under policy 2, no notification is posted, but observers still get every
                    // progress update.
                    if (info.policy != 2) {
                        autoDownload = true;
                    }
                    // The total size is stored in info and saved before the first progress
                    // callback uses it.
                    totalBytes = downloadInfo.getTotalLength();
                    info.totalSize = totalBytes;
                    DownloadInfoManager.saveDownloadInfo(context, info);
                }

                @Override
                public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator tInfo) {
                    int curr;
                    CoroutineUtils.logD("HttpManager", ">>>>>>>>>>>>>>>>>>downloadTask progress:" + currentOffset);
                    // Every callback saves the raw offset as an int, before it is clamped.
                    DownloadInfoManager.saveProgress((int) currentOffset, context);
                    curr = (int) currentOffset;
                    int total = (int) totalBytes;
                    if (curr > total) {
                        curr = total;
                    }

                    long postTime = System.currentTimeMillis();
                    // Both tests must pass before a notification is posted. Example: for a
                    // 20,000,000-byte total, the step is 100,000 bytes, and at least 1.5 s must
                    // also have passed since the last one.
                    if (autoDownload) {
                        if (lastProgress == 0 || (curr - lastProgress > (total / 200))) {//进度增加超过 0.5% 才刷新
                            if (postTime - lastNotifyTime > 1500) {  //超出 1.5 秒
                                lastNotifyTime = postTime;
                                lastProgress = curr;
                                progressNotifier.showProgressNotification(curr, total);
                            }
                        }

                    }
                    // Observers get every callback, limited only by the task's one-second
                    // interval.
                    for (IProgressObserver listener : HttpManager.this.listeners.values()) {
                        try {
                            listener.update(curr, total);
                        } catch (RemoteException e) {
                            CoroutineUtils.log(5, "HttpManager", "Notify target:" + listener, e);
                        }
                    }
                }

                @Override
                public void taskUpdate(@NonNull DownloadTask task, @NonNull SpeedCalculator tInfo) {

                }

                // Other end causes leave downloadState as it was, and that earlier code is sent
                // again. SAME_TASK_BUSY sends nothing, so a duplicate enqueue does not report over
                // the running download.
                @Override
                public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator tInfo) {
                    CoroutineUtils.logI("HttpManager", ">>>>>>>>>>>>>>>>>>downloadTask taskEnd = " + cause);
                    CoroutineUtils.logI("HttpManager", ">>>>>>>>>>>>>>>>>>downloadTask realCause = " + realCause);
                    taskFinished = true;
                    if (cause == EndCause.COMPLETED) {
                        CoroutineUtils.logE("HttpManager", ">>>>>>>>>>>>download finished");
                        downloadState = 1;
                        info.totalSize = totalBytes;
                        // Saves the full size as the progress, so the stored progress matches the
                        // completed file.
                        DownloadInfoManager.saveProgress((int) totalBytes, context);

                    } else if (cause == EndCause.ERROR) {
                        downloadState = 5;
                    } else if (cause == EndCause.CANCELED) {
                        downloadState = 0;
                    }
                    if (cause != EndCause.SAME_TASK_BUSY) {
                        notifyState(downloadState);
                    }
                }
            });
        } finally {
            CoroutineUtils.logE("HttpManager", ">>>>>>>>>>>>download unregisterBroadcast");
            if (connectivityReceiver != null) {
                try {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered, and that is swallowed here.
                    context.unregisterReceiver(connectivityReceiver);
                } catch (IllegalArgumentException e) {
                    // not registered: no earlier download reached infoReady
                }
            }
        }
    }
}
