/*
 * File helpers for emptying a directory recursively, closing and flushing streams, and copying an
 * input stream into a file. Failures are logged through a_2.D with TAG and a printed stack trace
 * rather than thrown. Only writeStreamToFile tells the caller about a failure, through its boolean
 * result.
 */
package app.download;

import com.bytedance.msdk.base.a_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Util class for file operations.
 */
public final class FileUtil {

    /**
     * Removes everything inside dir but keeps dir itself; a null listing, such as for a missing or
     * non-directory path, returns at once.
     */
    public static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        try {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Children are emptied first because File.delete fails on a non-empty
                    // directory.
                    deleteContents(file);
                }
                if (!file.delete()) {
                    // The first failed delete jumps to the catch below, so the remaining entries
                    // stay in place.
                    throw new IOException("failed to delete file: " + file);
                }
            }
        }catch (Exception e){
            a_2.D("deleteContents exception", TAG);
            e.printStackTrace();
        }
    }

    /**
     * 关闭输入流
     *
     * @param stream 输入流
     */
    public static void closeInputStream(InputStream  stream) {
        try {
            // stream must not be null here, unlike in the output helpers, which check for it.
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            a_2.D("Cannot close input stream", TAG);
        }
    }

    /**
     * 关闭输出流
     *
     * @param stream 输出流
     */
    public static void closeOutputStream(FileOutputStream stream) {
        if (stream != null)
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
                a_2.D("Cannot close output stream", TAG);
            }
    }

    /**
     * 清理输出流
     *
     * @param stream 输出流
     */
    public static void flushOutputStream(FileOutputStream stream) {
        if (stream != null)
            try {
                stream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                a_2.D("Cannot flush output stream", TAG);
            }
    }

    /**
     * 数据写到文件
     *
     * @param inputStream 输入流
     * @param out         目标文件
     * @return 是否写入成功
     */
    public static boolean writeStreamToFile(InputStream inputStream, java.io.File out) {
        FileOutputStream outputStream = null;
        try {
            // Passing false truncates an existing file instead of appending to it.
            outputStream = new FileOutputStream(out, false);
            byte buf[] = new byte[1024];
            int len;
            // Copies in 1024-byte chunks, writing only the len bytes each read filled.
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            // The finally block still runs after this return.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The caller's input stream is closed here, so it cannot be reused afterwards.
            closeInputStream(inputStream);
            // Flush comes before close; outputStream is null if the constructor threw, and both
            // helpers skip null.
            flushOutputStream(outputStream);
            closeOutputStream(outputStream);
        }
    }

    private static final String TAG = "FileUtil";
}
