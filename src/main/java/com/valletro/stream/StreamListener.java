package com.valletro.stream;

/**
 * A listener to monitor stream events. Typically when using an input stream,
 * {@link #onData(byte[], int, int)} will be called repeatedly until the stream
 * cannot be read any more. {@link #onStart()} and {@link #onEnd()} indicate
 * the beginning and the end respectively.
 */
public interface StreamListener {

    /**
     * Signifies it is going to start receiving data
     */
    public void onStart();

    /**
     * Signifies that it has gotten more data. The byte array inside will be
     * reused. Listeners should finish using the array as soon as possible to
     * avoid slowing down the stream.
     * @param buffer The byte array containing the data
     * @param from The index from where data starts, inclusive
     * @param to The end index, exclusive
     */
    public void onData(byte[] buffer, int from, int to);

    /**
     * Signifies the end of stream.
     */
    public void onEnd();

}
