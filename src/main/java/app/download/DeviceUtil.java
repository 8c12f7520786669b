/*
 * Static helpers with no shared state: hex-encoding a byte array, running a command and collecting
 * its standard output, and reading a UID string. The UID is read by sending a command string to a
 * binder service that is looked up by reflection. readEfuseUid returns an empty string when the
 * service cannot be found. Otherwise it joins whatever strings the reply parcel holds.
 */
package app.download;

import android.os.IBinder;
import android.os.Parcel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class DeviceUtil {


    /**
     * To hex
     *
     * @return java.lang.String
     */
    public static String bytesToHex(byte[] buf) {
        // Each byte becomes exactly two hex digits, so {0x0A, (byte)0xFF} gives "0AFF" and an
        // empty array gives "".
        StringBuilder hexStringBuilder = new StringBuilder();
        String hexStr;
        for (int i = 0; i < buf.length; i++) {
            int value;
            // Masking turns a negative byte such as -1 into 255; otherwise sign extension would
            // make toHexString print "ffffffff".
            value = buf[i] & 0xff;
            hexStr = Integer.toHexString(value);
            // toHexString drops leading zeros, so values below 16 are padded, e.g. 10 gives "a",
            // which is written as "0a" and uppercased at the end.
            if (hexStr.length() == 1) {
                hexStringBuilder.append("0");
            }
            hexStringBuilder.append(hexStr);
        }
        return hexStringBuilder.toString().toUpperCase();
    }

    /**
     * Run command
     *
     * @return java.lang.String
     */
    public static String runCommand(String cmd) throws IOException {
        //get the system call output
        Process p = Runtime.getRuntime().exec(cmd);
        InputStream is = p.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        StringBuilder commandResultSB = new StringBuilder("");
        String line;
        // readLine returns null only when the process closes its output, so the loop waits for the
        // command to finish writing.
        while ((line = br.readLine()) != null) {
            //skip lines containing efuse
            if (line.contains("efuse")) {
                // Lines containing the text efuse are dropped, and every kept line gets a trailing
                // '\n', so a non-empty result always ends with a newline.
                continue;
            }
            commandResultSB.append(line).append('\n');
        }
        //If 0, the command is executed normally. Otherwise, an error is displayed.
        try {
            // A nonzero exit status is only printed, and the collected output is returned either
            // way.
            if (p.waitFor() != 0) {
                System.err.println("exit value = " + p.exitValue());
            }
        } catch (InterruptedException e) {
            System.err.println(e);
        }
        br.close();
        p.destroy();
        return commandResultSB.toString();
    }

    /**
     * Read efuse uid
     *
     * @return java.lang.String
     */
    public static String readEfuseUid() {
        // Holds the string decoded from the latest reply entry, while result accumulates all
        // entries.
        String deviceIdOnSpread = "";
        IBinder fttService = null;
        try {
            // ServiceManager is not public SDK API, so it is reached by reflection; any failure
            // leaves fttService null.
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Object instance = serviceManager.newInstance();
            fttService = (IBinder) serviceManager.getMethod("getService", String.class).invoke(instance, "FttService");
        } catch (Exception e) {
            // service not available
        }
        if (fttService == null) {
            // A missing service yields "", the same value as an empty read, never null.
            return "";
        }
        Parcel _data = null;
        Parcel _reply = null;
        String result = "";
        try {
            _data = Parcel.obtain();
            _reply = Parcel.obtain();
            _data.writeString("cat /sys/class/misc/sprd_otp_ap_efuse/uid");
            // transact returns false if the call did not go through, and result then stays "".
            if (fttService.transact(3, _data, _reply, 0)) {
                // Decodes the reply as a sequence of length-prefixed byte arrays until every byte
                // has been consumed.
                while (_reply.dataPosition() < _reply.dataSize()) {
                    int beginIndex = _reply.dataPosition();
                    int count = _reply.readInt();
                    // Rewinds to the length prefix because readByteArray reads the prefix itself
                    // and expects the target array to have that length.
                    _reply.setDataPosition(beginIndex);
                    int stringSize = count;
                    byte[] value = new byte[stringSize];
                    if (count != 0) {
                        _reply.readByteArray(value);
                    } else {
                        // A zero length has no payload, so only the prefix is consumed and an
                        // empty string is appended.
                        _reply.readInt();
                    }
                    // Bytes are decoded with the platform default charset.
                    deviceIdOnSpread = new String(value);
                    result += deviceIdOnSpread;
                }
            }
        } catch (Throwable e) {
            // ignored, returns what was read so far
        } finally {
            // Parcels come from a shared pool, so both are recycled on every path, including after
            // a partial read.
            if (_data != null) {
                _data.recycle();
            }
            if (_reply != null) {
                _reply.recycle();
            }
        }
        // If decoding throws partway, the entries read before the failure are still returned.
        return result;
    }
}
