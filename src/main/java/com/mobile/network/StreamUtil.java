/*
 * Text helpers: reading a whole stream into a string with a chosen charset, and formatting that
 * ignores the device locale.
 */
package com.mobile.network;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Locale;
import java.util.regex.Pattern;

public final class StreamUtil {

	private static final Pattern HEX_PATTERN = Pattern.compile("[0-9A-Fa-f]{4}");

	public static String readText(InputStream is, String encoding) throws IOException {
        if (is == null) {
            throw new IllegalArgumentException("stream may not be null.");
        }
        if (TextUtils.isEmpty(encoding)) {
            // Empty encoding falls back to the file.encoding property, or utf-8 when that is
            // unset.
            encoding = System.getProperty("file.encoding", "utf-8");
        }
        InputStreamReader in = new InputStreamReader(is, encoding);
        StringWriter out = new StringWriter();

        // Reads 4096-char chunks until read returns -1; closing the stream is left to the caller.
        char[] buf = new char[4096];
        int n = in.read(buf);
        while (n > 0) {
            out.write(buf, 0, n);
            n = in.read(buf);
        }

        return out.toString();
    }

	public static String format(String formatter, Object... args) {
		// The empty-language Locale formats as the root locale, so numbers come out the same on
		// every device.
		return String.format(new Locale("", ""), formatter, args);
	}
}
