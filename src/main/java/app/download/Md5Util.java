/*
 * Computes the MD5 of everything left in the stream and returns it as 32 lowercase hex characters.
 * The stream is read to its end but not closed.
 */
package app.download;

import androidx.annotation.Nullable;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
    /**
     * MD5 Hex
     *
     * @return java.lang.String
     */
    @Nullable
    public static String md5Hex(FileInputStream fileInputStream) throws IOException, NoSuchAlgorithmException {
        //每次读取1024*1024=1048576
        int len = 1048576;
        StringBuffer md5sb = new StringBuffer();
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // A 1 MiB buffer; each read passes only its filled prefix to the digest.
        byte[] buffer = new byte[len];
        int read;
        while ((read = fileInputStream.read(buffer)) != -1)
            digest.update(buffer, 0, read);
        byte[] b = digest.digest();
        if (b == null) {
            return null;
        }

        for (int i = 0; i < b.length; i++) {
            // Masking and zero padding keep each byte at two digits, e.g. 0x05 gives "05", so the
            // 16 digest bytes give 32 characters, in lowercase unlike bytesToHex.
            String shaHex = Integer.toHexString(b[i] & 0xFF);
            if (shaHex.length() == 1) {
                md5sb.append("0");
            }
            md5sb.append(shaHex);
        }
        return md5sb.toString();
    }


}
