/*
 * Passes writes to a wrapped stream and reports them to a ListenerDispatcher holding the given
 * listener. It calls start before the first bulk write, reports each write's data after it
 * succeeds and reports errors before rethrowing them. It calls stop after close.
 */
package com.valletro.stream;

import com.valletro.util.ListenerDispatcher;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A wrapped output stream designed to monitor write operations with output
 * listeners.
 */
public class ListeningOutputStream extends FilterOutputStream {

    private boolean started = true;
    private final ListenerDispatcher tracker;

    public ListeningOutputStream() {
        this(NullStreams.NULL_OUTPUT, false);
    }

    public ListeningOutputStream(OutputStream outputStream, boolean async) {
        this(outputStream, async, null);
    }

    public ListeningOutputStream(OutputStream outputStream, boolean async, StreamListener listener) {
        super(outputStream);
        tracker = new ListenerDispatcher(async, -1);
        tracker.add(listener);
    }

    @Override
    public void write(byte[] buffer, int from, int to) throws IOException {
        if (started) {
            tracker.start();
            started = false;
        }

        try {
            // The third argument is a byte count, so the reported range ends at from plus that
            // count. A failed write is reported only as an error, never as data.
            super.write(buffer, from, to);
            tracker.onData(buffer, from, from + to);
        } catch (IOException ioe) {
            tracker.onError(ioe);
            throw ioe;
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
        tracker.stop();
    }

}
