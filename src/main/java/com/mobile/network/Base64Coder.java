/*
 * Holds the output buffer a coder writes into and how many of its bytes were filled.
 */
package com.mobile.network;

abstract class Base64Coder
{
    public byte[] output;
    public int outputLength;
}
