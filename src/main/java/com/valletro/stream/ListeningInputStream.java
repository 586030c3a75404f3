/*
 * Passes reads through to a wrapped stream while reporting them to a ListenerDispatcher that holds
 * the given listener. The first bulk read calls start, each read then reports its byte range, end
 * of stream calls stop, and an IOException is reported before being rethrown.
 */
package com.valletro.stream;

import com.valletro.util.ListenerDispatcher;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that reports what is read to a stream listener.
 */
public class ListeningInputStream extends FilterInputStream {

    private boolean started = true;
    private final ListenerDispatcher tracker;

    public ListeningInputStream() {
        this(NullStreams.EMPTY_INPUT, false);
    }

    public ListeningInputStream(InputStream inputStream, boolean async) {
        this(inputStream, async, null);
    }

    public ListeningInputStream(InputStream inputStream, boolean async, StreamListener listener) {
        super(inputStream);
        tracker = new ListenerDispatcher(async, -1);
        tracker.add(listener);
    }

    /**{@inheritDoc}*/
    @Override
    public int read(byte[] buffer, int from, int to) throws IOException {
        // The third argument is a length; the reported range runs from from to from plus the count
        // actually read. Single-byte read() is inherited and is not reported.
        if (started) {
            tracker.start();
            started = false;
        }

        try {
            int read = super.read(buffer, from, to);
            if (read == -1) {
                tracker.stop();
            } else {
                tracker.onData(buffer, from, from + read);
            }
            return read;
        } catch (IOException ioe) {
            tracker.onError(ioe);
            throw ioe;
        }
    }

}
