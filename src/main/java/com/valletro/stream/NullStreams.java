package com.valletro.stream;

import java.io.InputStream;
import java.io.OutputStream;

public class NullStreams {

    public static final InputStream EMPTY_INPUT = new NullInputStream();
    public static final OutputStream NULL_OUTPUT = new NullOutputStream();

    /**
     * Returns end of stream on every read
     */
    public static class NullInputStream extends InputStream {

        /**
         * Every read yields -1, so the stream is empty.
         * EMPTY_INPUT backs the no-argument ListeningInputStream.
         */
        @Override
        public int read() {
            return -1;
        }

    }

    /**
     * Discards all inputs
     */
    public static class NullOutputStream extends OutputStream {

        /**
         * Every byte is accepted and dropped, so writes never fail.
         */
        @Override
        public void write(int arg0) {
            // do nothing
        }

    }

}
