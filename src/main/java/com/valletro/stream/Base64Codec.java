package com.valletro.stream;

import com.valletro.util.Unsupported;

/**
 * Base64 encoder whose implementation can be replaced through
 * {@link #setInstance(Base64Codec)}. The default one does not support encoding.
 */
public class Base64Codec {

    /**
     * The shared codec used by every encode call until setInstance replaces it.
     */
    private static Base64Codec instance = new Base64Codec();

    protected Base64Codec() {
        super();
    }

    /**
     * Replaces the codec for all later encode calls. A subclass must override encodeBytes for
     * encoding to work.
     */
    public static void setInstance(Base64Codec base64) {
        Base64Codec.instance = base64;
    }

    public static byte[] encode(byte[] source) {
        return instance.encodeBytes(source);
    }

    protected byte[] encodeBytes(byte[] source) {
        // The default reports through Unsupported.fail. The empty array is returned only if that
        // call returns.
        Unsupported.fail("Does not support base64 encoding");
        return new byte[0];
    }

}
