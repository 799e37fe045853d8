/*
 * Converts between bytes and standard Base64 text. encode sizes the output exactly and runs one
 * Base64Encoder pass with no line breaks. decode runs one Base64Decoder pass over the string's
 * bytes and trims the result to the bytes actually produced.
 */
package com.mobile.network;

import java.io.UnsupportedEncodingException;

public class Base64
{
    private Base64()
    {
        
    }

    public static String encode(byte[] binaryData)
    {
        try
        {
            int byteCount = binaryData.length;
            Base64Encoder encoder = new Base64Encoder();
            
            // Four characters per full three-byte group, plus one padded group for any remainder;
            // for example, 5 bytes give 4 + 4 = 8 characters.
            int outLen = (byteCount / 3) * 4;
            outLen += (byteCount % 3 > 0 ? 4 : 0);
            encoder.output = new byte[outLen];
            
            encoder.encodeChunk(binaryData, byteCount);
            assert encoder.outputLength == outLen;
            
            return new String(encoder.output, "US-ASCII");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new AssertionError(e);
        }
    }

    public static byte[] decode(String encoded)
    {
        byte[] input = encoded.getBytes();
        int byteCount = input.length;
        // Three bytes per four input characters is an upper bound, and a smaller outputLength is
        // trimmed by the copy below.
        Base64Decoder decoder = new Base64Decoder(new byte[byteCount * 3 / 4]);
        if (!decoder.decodeChunk(input, byteCount))
        {
            throw new IllegalArgumentException("bad base-64");
        }
        
        if (decoder.outputLength == decoder.output.length)
        {
            return decoder.output;
        }
        
        byte[] temp = new byte[decoder.outputLength];
        System.arraycopy(decoder.output, 0, temp, 0, decoder.outputLength);
        return temp;
    }
}
