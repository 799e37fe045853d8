package com.mobile.network;

/**
 * The reverse of Base64Encoder: every 4 table characters give 3 bytes. Newlines are skipped and
 * the first '=' ends the input. Two or three characters left at the end give one or two bytes.
 */
final class Base64Decoder extends Base64Coder
{
    private static final int[] DECODE_TABLE = new int[256];

    static
    {
        java.util.Arrays.fill(DECODE_TABLE, -1);
        for (int i = 0; i < Base64Encoder.ENCODE_TABLE.length; i++)
        {
            // Characters outside ENCODE_TABLE keep -1, which decodeChunk rejects.
            DECODE_TABLE[Base64Encoder.ENCODE_TABLE[i]] = i;
        }
    }

    public Base64Decoder(byte[] out)
    {
        // output needs room for three bytes per four characters decoded.
        output = out;
    }

    /**
     * Returns false for a character outside the table, or a single character left over at the end.
     */
    public boolean decodeChunk(byte[] input, int byteCount)
    {
        int carry = 0;
        int count = 0;
        int outputByteOffset = 0;
        // Reading stops at byteCount or the first '=', whichever comes first; anything after '='
        // is ignored.
        for (int i = 0; i < byteCount && input[i] != '='; i++)
        {
            if (input[i] == '\n' || input[i] == '\r')
            {
                // Skipped without counting, so line breaks may fall anywhere.
                continue;
            }
            int value = DECODE_TABLE[input[i] & 0xff];
            if (value < 0)
            {
                return false;
            }
            carry = carry << 6 | value;
            // Four 6-bit values fill 24 bits of carry, written out as three bytes from the top.
            if (++count == 4)
            {
                output[outputByteOffset++] = (byte) (carry >> 16);
                output[outputByteOffset++] = (byte) (carry >> 8);
                output[outputByteOffset++] = (byte) carry;
                carry = 0;
                count = 0;
            }
        }
        // One character holds only 6 bits, less than a byte.
        if (count == 1)
        {
            return false;
        }
        if (count == 2)
        {
            // Two characters hold 12 bits: the top 8 are one byte, the low 4 are padding.
            output[outputByteOffset++] = (byte) (carry >> 4);
        }
        else if (count == 3)
        {
            // Three characters hold 18 bits: the top 16 are two bytes, the low 2 are padding.
            output[outputByteOffset++] = (byte) (carry >> 10);
            output[outputByteOffset++] = (byte) (carry >> 2);
        }
        // Set only on success; a false return leaves it as it was.
        outputLength = outputByteOffset;
        return true;
    }
}
