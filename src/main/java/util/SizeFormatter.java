/*
 * Turns a byte count into a short size text with one decimal place and units that step by 1024.
 */
package util;

import java.util.Locale;

public final class SizeFormatter {
    private SizeFormatter() {
    }

    /** 512 gives "512 B", 1536 gives "1.5 KB", 3145728 gives "3.0 MB". */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        // Stops at GB, so 2^40 bytes gives "1024.0 GB". Negative sizes are below 1024 and print in
        // bytes.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot on every device.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
