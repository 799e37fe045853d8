package com.mobile.images;

import java.security.MessageDigest;

/**
 * An image to fetch (an http url, or a package name for an app icon) and the style to decode it
 * to.
 */
public final class ImageRequest {
    public final String url;
    public final ImageStyle style;
    /**
     * One key per url and style, as hex MD5, a form the disk cache accepts.
     */
    public final String cacheKey;

    public ImageRequest(String url, ImageStyle style) {
        this.url = url;
        this.style = style;
        // The "|" keeps url and style apart in the hashed text, e.g. url "a" with DEFAULT hashes
        // "a|DEFAULT". A null style throws here.
        this.cacheKey = md5Hex(url + "|" + style.name());
    }

    private static String md5Hex(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // OR-ing 0x100 forces three hex digits and substring(1) keeps the last two, so
                // byte 0x0a gives "0a"; 16 bytes give 32 characters.
                builder.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
            }
            return builder.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always present; the string hash is a fallback key.
            return String.valueOf(value.hashCode());
        }
    }

    @Override
    public final String toString() {
        return "[" + url + " " + style + "] ";
    }
}
