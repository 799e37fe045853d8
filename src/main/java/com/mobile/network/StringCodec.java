package com.mobile.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * File hashes, random ids and the encodings of ids and values sent to the server. The encodings
 * are Base64 (com.mobile.network.Base64) of the UTF-8 text; the server reverses them with the
 * same Base64.
 */
public final class StringCodec
{
    private StringCodec()
    {
    }

    /**
     * Lower-case hex MD5 of the file's bytes, or "" when the file can't be read.
     */
    public static String md5(File file)
    {
        InputStream in = null;
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buffer)) > 0)
            {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest())
            {
                // Two digits per byte with a leading zero, so 16 bytes give 32 characters, e.g.
                // 0x0a is "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        }
        catch (IOException e)
        {
            // A missing file also gives "", as FileNotFoundException is an IOException.
            return "";
        }
        catch (NoSuchAlgorithmException e)
        {
            // MD5 is always available on Java.
            throw new AssertionError(e);
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
            }
        }
    }

    public static String fileHash(File file)
    {
        // Same value as md5.
        return md5(file);
    }

    public static String randomId()
    {
        // A random UUID in its 36-character form with hyphens.
        return UUID.randomUUID().toString();
    }

    public static String encodeId(String id)
    {
        return toBase64(id);
    }

    /**
     * encodeId, encrypt and encode all return the same Base64 text for the same input.
     */
    public static String encrypt(String value)
    {
        return toBase64(value);
    }

    public static String encode(String value)
    {
        return toBase64(value);
    }

    private static String toBase64(String text)
    {
        try
        {
            // Base64 of the UTF-8 bytes; a null text throws.
            return Base64.encode(text.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new AssertionError(e);
        }
    }
}
