/*
 * Resolves a channel ID and a customer ID, and builds the list of update server URLs. Each ID
 * comes from up to three sources: a stored value on DownloadInfoManager, a build system property,
 * and a key in the "channel" asset read as a properties file. DownloadInfoManager's flags decide
 * which source is tried first. The update URL list is a shared static list, built on the first
 * call. A URL from a system property or from manifest meta-data is moved to its front.
 */
package app.channel;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;

import app.update.DownloadInfoManager;

import com.tallalix.updateself.app.InstallService;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import system.SystemProperties;

import app.util.CoroutineUtils;

/**
 * 工具类
 *
 */
public final class ChannelUtil {

    /**
     * Shared static list that getUpdateUrls fills once and returns directly, so a caller that
     * edits it changes what every later caller gets.
     */
    public static final ArrayList updateUrls = new ArrayList<>(3);
    public ChannelUtil() {
    }
    /**
     * In launcher or third-party-channel mode the order is stored spChannel, then the system
     * property, then the asset's "cp" key. In other modes the stored value is ignored: the asset
     * comes first and the property is the fallback. Example: not in launcher mode and no "cp" in
     * the asset gives "", so the property value is returned.
     */
    public static String getChannelId(Context context) {
        String channelId = "";
        boolean isLauncherType = DownloadInfoManager.isLauncherType;
        boolean isUse3rdChannel = DownloadInfoManager.isUse3rdChannel;
        CoroutineUtils.log("Custom", ">>>>>>>>getChannelID isLauncherType = " + isLauncherType +",isUse3rdChannel:"+isUse3rdChannel);

        if (isLauncherType || isUse3rdChannel) {
            channelId = DownloadInfoManager.spChannel;
            CoroutineUtils.log("Custom", ">>>>>>>>getChannelID sp channel:" + channelId);

            if (CoroutineUtils.isNullOrEmpty(channelId)){
                if (CoroutineUtils.isNullOrEmpty(SystemProperties.getProperty(context, "ro.build.freemeos_channel_no"))){
                    channelId = readChannelProperty(context,"cp");
                }else {
                    channelId = SystemProperties.getProperty(context, "ro.build.freemeos_channel_no");
                }
            }
            return channelId;

        } else {
            // Each readChannelProperty call reopens and parses the asset, so this branch reads it
            // twice when "cp" is present.
            if (CoroutineUtils.isNullOrEmpty(readChannelProperty(context,"cp"))){
                channelId = SystemProperties.getProperty(context, "ro.build.freemeos_channel_no");
            }else {
                channelId = readChannelProperty(context,"cp");
            }
            return channelId;
        }

    }

    /**
     * Same lookup as getChannelId, but with the "td" key and the customer property. Only
     * isLauncherType picks the stored-first order; isUse3rdChannel is not consulted here.
     */
    public static String getCustomerId(Context context) {
        String customerId = "";
        boolean isLauncherType = DownloadInfoManager.isLauncherType;
        CoroutineUtils.log("Custom", ">>>>>>>>getCustomID isLauncerType = " + isLauncherType);
        if (isLauncherType) {
            customerId = DownloadInfoManager.spCustomer;
            if (CoroutineUtils.isNullOrEmpty(customerId)){
                if (CoroutineUtils.isNullOrEmpty(SystemProperties.getProperty(context, "ro.build.freemeos_customer_no"))){
                    customerId = readChannelProperty(context,"td");
                }else {
                    customerId = SystemProperties.getProperty(context, "ro.build.freemeos_customer_no");
                }
            }
            return customerId;
        } else {
            if (CoroutineUtils.isNullOrEmpty(readChannelProperty(context,"td"))){
                customerId = SystemProperties.getProperty(context, "ro.build.freemeos_customer_no");
            }else {
                customerId = readChannelProperty(context,"td");
            }
            return customerId;

        }
    }


    /**
     * Reads a string from the meta-data of the InstallService component in this app's manifest. It
     * returns null when the service is not found, when it has no meta-data bundle, or when the key
     * is absent.
     */
    public static String readManifestMeta(Context context, String key) {
        String channel = null;
        try {
            String className = InstallService.class.getName();
            ComponentName componentName = new ComponentName(context, className);
            PackageManager pm = context.getPackageManager();
            ServiceInfo info = pm.getServiceInfo(componentName, PackageManager.GET_META_DATA);
            channel = info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return channel;
    }

    /**
     * Returns "" when the key is missing, the asset is missing or loading fails. The finally block
     * closes the stream on every path, including after the return inside try.
     */
    public static String readChannelProperty(Context context,String order) {
        Properties pro = new Properties();
        AssetManager assetManager = context.getResources().getAssets();
        DataInputStream in = null;
        try {
            in = new DataInputStream(assetManager.open("channel"));
            pro.load(in);
            return pro.getProperty(order, "");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Only a call that finds the list empty builds it; later calls return the same instance
     * unchanged.
     */
    public static ArrayList<String> getUpdateUrls(Context context) {
        if (updateUrls.isEmpty()) {
            updateUrls.add("https://host-one.example:2525");

            updateUrls.add("https://host-two.example");

            String str = "";
            String manifestKey = "UPDATESELF_UPDATEURL";
            // The "update.server.url" JVM property wins, and manifest meta-data is only the
            // default. The manifest is still read on every build, because arguments are evaluated
            // first.
            String manifestUrl = System.getProperty("update.server.url", readManifestMeta(context, manifestKey));
            if (manifestUrl != null) {
                str = manifestUrl;
            }
            // the url from the manifest is tried first
            if (!str.isEmpty()) {
                // Removing a duplicate before inserting at index 0 keeps each URL once. Example:
                // if the override equals the second default, the list is [override, first
                // default].
                if (updateUrls.contains(str))
                    updateUrls.remove(str);
                updateUrls.add(0, str);
            }
        }
        return updateUrls;
    }

}
