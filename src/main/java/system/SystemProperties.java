/*
 * Wraps two lookups. get and getProperty read a system property by reflection, mapping any failure
 * or null value to an empty string. getSignature fetches a package's signing certificates, hashes
 * the first one and builds a lowercase hex string.
 */
package system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/** Reads android.os.SystemProperties by reflection: "" when the property or the class is absent. */
public final class SystemProperties {
    private SystemProperties() {
    }

    public static String get(Context context, String key) {
        try {
            // get is static, so invoke takes null as its target. A missing class or method and any
            // invocation error all land in the catch.
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getProperty(Context context, String key) {
        return get(context, key);
    }

    /** MD5 of the package's first signing certificate, in hex. */
    public static String getSignature(Context context, String packageName) throws Exception {
        // getPackageInfo throws when packageName is not installed, and the exception reaches the
        // caller through the throws clause.
        Signature[] signatures = context.getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // %02x pads each byte to two lowercase digits, so the byte 10 becomes "0a" and the
            // 16-byte MD5 digest always gives 32 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
