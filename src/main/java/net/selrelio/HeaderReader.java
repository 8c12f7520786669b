package net.selrelio;

import java.io.IOException;

import okhttp3.Headers;

import okio.BufferedSource;

/**
 * Reads header lines from a source until an empty line, within a total length limit.
 */
public final class HeaderReader {
    public final BufferedSource source;

    public long limit;

    public HeaderReader(BufferedSource source) {
        limit = 262144; // 256KiB.

        this.source = source;
    }

    public final Headers readHeaders() throws IOException {
        Headers.Builder headers = new Headers.Builder();

        while (true) {
            // The limit is one budget shared across all header lines. readUtf8LineStrict throws if
            // no newline appears within the remaining budget.
            String line = source.readUtf8LineStrict(limit);

            // Each line's length, excluding its terminator, is subtracted. After a 100-character
            // line, 262044 remain.
            limit -= line.length();

            if (line.length() == 0) {
                break; // Empty line means no more headers need to be read.
            }

            headers.addLenient$okhttp(line);
        }

        return headers.build();
    }
}
