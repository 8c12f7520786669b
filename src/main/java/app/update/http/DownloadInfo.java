package app.update.http;

import android.content.Context;

import java.io.File;

import app.update.DownloadInfoManager;
import app.util.CoroutineUtils;

/**
 * The saved record of one update download, stored as "state,md5,url,mode,version,totalSize".
 * state: 1 new, 2 downloading, 3 failed or paused, 4 downloaded and checked. mode: 1 with
 * notifications, 2 in the background. The transfer writes the temp file; markReady moves it to
 * the APK file once its MD5 matches.
 */
public final class DownloadInfo {
    public int state = 1;
    public String md5;
    public String url;
    public int mode;
    public int policy;
    public int version;
    public long totalSize;
    public String apkFilename;
    public int type;

    public DownloadInfo(String md5, String url, int mode, int version, long totalSize) {
        this.md5 = md5;
        this.url = url;
        this.mode = mode;
        this.policy = mode;
        this.version = version;
        this.totalSize = totalSize;
        this.apkFilename = baseName() + ".tmp";
    }

    private String baseName() {
        String name = CoroutineUtils.isEmpty(CoroutineUtils.apkName) ? "update" : CoroutineUtils.apkName;
        if (name.endsWith(".apk")) {
            name = name.substring(0, name.length() - 4);
        }
        return name + "_" + version;
    }

    public File getTempFile(Context context) {
        return new File(DownloadInfoManager.getDownloadPath(context), apkFilename);
    }

    public File getApkFile(Context context) {
        return new File(DownloadInfoManager.getDownloadPath(context), baseName() + ".apk");
    }

    public File getFile(Context context) {
        return getApkFile(context);
    }

    public String getFilePath(Context context) {
        return getApkFile(context).getAbsolutePath();
    }

    /** A finished temp file whose MD5 matches (an empty MD5 passes) becomes the APK file, state 4. */
    public void markReady(Context context) {
        File temp = getTempFile(context);
        File apk = getApkFile(context);
        if (temp.exists()) {
            if (CoroutineUtils.isEmpty(md5) || md5.equalsIgnoreCase(DownloadInfoManager.getFileMd5(temp.getAbsolutePath()))) {
                apk.delete();
                temp.renameTo(apk);
            } else {
                CoroutineUtils.logE("updateSelf", "md5 mismatch, deleting " + temp);
                temp.delete();
            }
        }
        state = apk.exists() ? 4 : 3;
        DownloadInfoManager.saveDownloadInfo(context, this);
    }

    public String encode() {
        return state + "," + md5 + "," + url + "," + mode + "," + version + "," + totalSize;
    }

    public static DownloadInfo decode(String text) {
        if (CoroutineUtils.isEmpty(text)) {
            return null;
        }
        try {
            String[] parts = text.split(",", -1);
            int n = parts.length;
            // the url may itself hold commas: it is everything between md5 and the last three fields
            StringBuilder url = new StringBuilder(parts[2]);
            for (int i = 3; i < n - 3; i++) {
                url.append(',').append(parts[i]);
            }
            DownloadInfo info = new DownloadInfo(parts[1], url.toString(), Integer.parseInt(parts[n - 3]),
                    Integer.parseInt(parts[n - 2]), Long.parseLong(parts[n - 1]));
            info.state = Integer.parseInt(parts[0]);
            return info;
        } catch (RuntimeException e) {
            CoroutineUtils.logE("updateSelf", "bad downInfoStr " + text);
            return null;
        }
    }

    @Override
    public String toString() {
        return encode();
    }
}
