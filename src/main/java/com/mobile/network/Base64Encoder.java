/*
 * Encodes bytes to standard Base64 in an output array the caller has already sized. encodeChunk
 * first folds any bytes carried in tail from an earlier call into a group, then encodes full
 * three-byte groups, then pads a one- or two-byte remainder with '='. A line counter inserts a
 * newline each time it counts down to zero and then restarts at 19 groups. Base64.encode starts
 * the counter at -1, so it never reaches zero and no newlines appear.
 */
package com.mobile.network;

final class Base64Encoder extends Base64Coder
{
    /**
     * Indexed by a 6-bit value from 0 to 63; for example, index 19 is 'T'.
     */
    static final byte[] ENCODE_TABLE =
    { 
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 
        'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
        'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'
    };
    private final byte[] encodeTable;
    private final byte[] tail;
    private int state;
    private int linePos;

    static
    {
        // URL-safe alphabet; built but never used
        byte[] urlSafeTable =
        {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
            'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
            'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', '_'
        };
    }
    
    public Base64Encoder()
    {
        output = null;
        encodeTable = ENCODE_TABLE;
        // Room for up to two bytes carried between calls; state says how many of them are valid.
        tail = new byte[2];
        state = 0;
        // -1 turns off line breaks, because decrementing from it never reaches zero.
        linePos = -1;
    }

    public final boolean encodeChunk(byte[] input, int byteCount)
    {
        int carry = -1;
        int i = 0;
        int inputByteOffset = 0;
        // The caller must already have allocated output large enough, including one extra byte for
        // each newline.
        byte[] out = this.output;
        int outputByteOffset = 0;        
        int lineCount = this.linePos;
        byte inputByte;
        // state holds the number of bytes left over in tail from a previous call
        switch (state)
        {
        case 0:
            break;
            
        case 1:
            if (2 <= byteCount)
            {
                // One carried byte plus the first two input bytes form a 24-bit group.
                carry = (tail[0] & 0xff) << 16 | (input[0] & 0xff) << 8 | (input[1] & 0xff);
                state = 0;
                inputByteOffset = 2;
            }
            else
            {
                // There is too little input to complete a group, so no combined group is written.
                carry = -1;
            }
            break;
            
        case 2:
            if (byteCount > 0)
            {
                carry = (tail[0] & 0xff) << 16 | (tail[1] & 0xff) << 8 | (input[0] & 0xff);
                state = 0;
                inputByteOffset = 1;
            }
            else
            {
                carry = -1;
            }
            break;
        }

        if (carry != -1)
        {
            // Each character takes 6 of the 24 bits, highest first; "Man" gives 0x4D616E, which
            // splits into 19, 22, 5 and 46, that is "TWFu".
            out[0] = encodeTable[0x3f & carry >> 18];
            out[1] = encodeTable[0x3f & carry >> 12];
            out[2] = encodeTable[0x3f & carry >> 6];
            out[3] = encodeTable[0x3f & carry];
            outputByteOffset = 4;
            --lineCount;
            if (lineCount == 0)
            {
                out[4] = '\n';
                outputByteOffset++;
                // After a newline the counter restarts at 19 groups, which is 76 characters per
                // line.
                lineCount = 19;
            }
        }
        
        while (inputByteOffset + 3 <= byteCount)
        {
            carry = (input[inputByteOffset] & 0xff) << 16 | (input[inputByteOffset + 1] & 0xff) << 8 
                | (input[inputByteOffset + 2] & 0xff);
            out[outputByteOffset] = encodeTable[0x3f & carry >> 18];
            out[outputByteOffset + 1] = encodeTable[0x3f & carry >> 12];
            out[outputByteOffset + 2] = encodeTable[0x3f & carry >> 6];
            out[outputByteOffset + 3] = encodeTable[0x3f & carry];
            inputByteOffset += 3;
            outputByteOffset += 4;
            --lineCount;
            if (lineCount == 0)
            {
                out[outputByteOffset++] = '\n';
                lineCount = 19;
            }
        }

        // Subtracting state counts carried bytes as still pending; this branch runs when exactly
        // one byte remains.
        if (inputByteOffset - state == byteCount - 1)
        {
            if (state > 0)
            {
                inputByte = tail[i++];
            }
            else
            {
                inputByte = input[inputByteOffset++];
            }
            
            // The 8 bits are shifted up to 12 so they split into two characters: 'M' (0x4D)
            // becomes 0x4D0, giving 19 and 16, that is "TQ==".
            carry = (inputByte & 0xff) << 4;
            state -= i;
            out[outputByteOffset++] = encodeTable[0x3f & carry >> 6];
            out[outputByteOffset++] = encodeTable[0x3f & carry];
            out[outputByteOffset++] = '=';
            out[outputByteOffset++] = '=';
        }
        else if (inputByteOffset - state == byteCount - 2)
        {
            if (state > 1)
            {
                inputByte = tail[i++];
            }
            else
            {
                inputByte = input[inputByteOffset++];
            }
            
            // Two bytes fill 18 bits: "Ma" gives 0x13584, which splits into 19, 22 and 4, that is
            // "TWE=".
            carry = (inputByte & 0xff) << 10;
            if (state > 0)
            {
                inputByte = tail[i++];
            }
            else
            {
                inputByte = input[inputByteOffset++];
            }
            
            carry |= (inputByte & 0xff) << 2;
            state -= i;
            out[outputByteOffset++] = encodeTable[0x3f & carry >> 12];
            out[outputByteOffset++] = encodeTable[0x3f & carry >> 6];
            out[outputByteOffset++] = encodeTable[0x3f & carry];
            out[outputByteOffset++] = '=';
        }

        assert state == 0;
        assert inputByteOffset == byteCount;

        // outputLength tells the caller how much of output is filled, and the line counter is
        // saved for a later call.
        outputLength = outputByteOffset;
        linePos = lineCount;
        return true;
    }
}
