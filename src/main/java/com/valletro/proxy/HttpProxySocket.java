/*
 * Opens a TCP connection to an HTTP proxy and asks it, with a CONNECT request, to tunnel to the
 * real destination, so later reads and writes on this socket reach that destination. connect first
 * connects the base socket to the proxy address. sendConnectRequest then writes the request
 * through writeConnectHeaders and reads the reply through readResponseHeaders, which hands the
 * status line to parseStatusLine. Every problem found is added to hasError and errorMessages, and
 * sendConnectRequest turns them into one IOException. Optional listeners see the handshake bytes.
 */
package com.valletro.proxy;

import com.valletro.stream.Base64Codec;
import com.valletro.stream.ListeningInputStream;
import com.valletro.stream.ListeningOutputStream;
import com.valletro.stream.StreamListener;
import com.valletro.util.Strings;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * A socket that connects to its destination through an HTTP proxy by sending
 * a CONNECT request.
 */
public class HttpProxySocket extends Socket {

    private static final byte[] CONNECT_PREFIX = "CONNECT ".getBytes();
    private static final byte[] HOST_HEADER = "HOST: ".getBytes();
    private static final byte[] CRLF = "\r\n".getBytes();
    private static final byte[] HTTP_10 = "HTTP/1.0".getBytes();
    private static final byte[] HTTP_11 = "HTTP/1.1".getBytes();

    private static final byte[] PROXY_AUTH_HEADER = "Proxy-Authorization: ".getBytes();
    private static final byte[] AUTH_HEADER = "Authorization: ".getBytes();
    private static final byte[] BASIC_PREFIX = "basic ".getBytes();

    /**
     * Fixed bytes of a request without credentials: 8 for "CONNECT ", 6 for "HOST: ", 8 for the
     * version and 2 for each of three CRLFs, 28 in all. Both version strings are 8 bytes, so
     * HTTP_10's length serves for either.
     */
    private static final int HEADER_OVERHEAD = CONNECT_PREFIX.length
            + HOST_HEADER.length + HTTP_10.length + CRLF.length * 3;

    /**
     * Set by recordError and never cleared; sendConnectRequest throws when it is set.
     */
    private boolean hasError = false;
    private String errorMessages;

    private final boolean batchWrites;
    private final boolean http10;

    private String username;

    private String password;

    private StreamListener inputFilter;
    private StreamListener outputFilter;

    private final SocketAddress proxyAddress;

    private int statusCode;

    private String statusText;

    /**
     * Connects at once to hostname:port through the proxy, with a read timeout of 0, which means
     * reads wait indefinitely, and no listeners.
     */
    public HttpProxySocket(Proxy p, String hostname, int port) throws IOException {
        this(p, hostname, port, 0, null, null);
    }

    @Deprecated
    public HttpProxySocket(Proxy p, String hostname, int port, int readTimeout, StreamListener inputListener, StreamListener outputListener) throws IOException {
        // Uses line-by-line writes and HTTP/1.1, then calls connect, which Socket routes to
        // connect(address, 0).
        this(p, false, false, readTimeout, inputListener, outputListener);
        connect(new InetSocketAddress(hostname, port));
    }

    /**
     * @param p The proxy to be used against
     * @param deferWrite If set to true, the whole CONNECT request is written
     * at once; otherwise each header line is written and flushed on its own.
     * @param http10 Whether to send HTTP/1.0 instead of HTTP/1.1
     * @param readTimeout Read timeout in milliseconds
     */
    public HttpProxySocket(Proxy p, boolean deferWrite, boolean http10, int readTimeout, StreamListener inputListener, StreamListener outputListener) throws SocketException {
        super();

        // Only an HTTP-type proxy is accepted: null raises NullPointerException and any other type
        // IllegalArgumentException. Nothing is connected here, so the caller must call connect.
        if (p == null) {
            throw new NullPointerException("Missing proxy: You may use default socket instead of this");
        }

        if (p.type() != Proxy.Type.HTTP) {
            throw new IllegalArgumentException("Invalid proxy: MUST be a HTTP proxy.");
        }

        proxyAddress = p.address();
        batchWrites = deferWrite;
        this.http10 = http10;
        inputFilter = inputListener;
        outputFilter = outputListener;
        // This timeout also bounds each read of the proxy's reply during connect.
        setSoTimeout(readTimeout);
    }

    private InputStream wrapInput(InputStream is) {
        // A new wrapper is made on each call; without an input listener the raw socket stream is
        // returned.
        return inputFilter != null ? new ListeningInputStream(is, false, inputFilter) : is;
    }

    private OutputStream wrapOutput(OutputStream os, boolean deferWrite, int bodyLen) {
        // The buffer is sized for the fixed header bytes plus bodyLen. When a listener is set, it
        // sits in front of the buffer and sees each write call.
        BufferedOutputStream stream = new BufferedOutputStream(os, HEADER_OVERHEAD + bodyLen);
        return outputFilter != null ? new ListeningOutputStream(stream, false, outputFilter) : stream;
    }

    static byte[] base64Auth(String credential) {
        // A null credential gives an empty array. Otherwise the platform-default bytes are encoded
        // by whatever Base64Codec instance is installed; the default instance does not support
        // encoding.
        if (credential == null) {
            return new byte[0];
        }

        return Base64Codec.encode(credential.getBytes());
    }

    private void recordError(String statement) {
        hasError = true;

        // Messages are joined with commas: "A" then "B" leaves "A,B".
        if (errorMessages != null) {
            errorMessages = errorMessages + "," + statement;
        } else {
            errorMessages = statement;
        }
    }

    /**
     * Reads the proxy reply up to the empty line that ends its headers. Each line feed must
     * follow a carriage return, or the format error is recorded.
     */
    protected void readResponseHeaders() throws IOException {
        InputStream is = wrapInput(super.getInputStream());
        byte[] intermediateBuf = new byte[1024];
        int bytesRead;
        byte curByte;
        boolean isCR = false;
        boolean statusParsed = false;
        int lineLen = 0;
        /*
         * Read one byte at a time up to the empty line, so no tunneled data is
         * consumed; a carriage return must have come before each line feed
         */
        while ((bytesRead = is.read()) != -1) {
            curByte = (byte) bytesRead;
            // A carriage return is not counted into lineLen, so "\r\n" alone leaves lineLen at 0
            // and marks the end of the headers.
            if (curByte == '\r') {
                isCR = true;
                continue;
            } else if (curByte == '\n') {
                // A bare line feed records a format error and stops reading, so sendConnectRequest
                // then throws.
                if (!isCR) {
                    recordError("Invalid HTTP Format:");
                    return;
                }
                // The first line ending always parses the status line, even an empty one. After
                // that, lines matter only by their length, and the first empty one ends the read.
                if (!statusParsed) {
                    // The status line is collected from byte 0 of the buffer.
                    parseStatusLine(intermediateBuf);
                    statusParsed = true;
                } else if (lineLen == 0) {
                    return;
                }
                lineLen = 0;
                continue;
            }
            // Only status-line bytes are stored, and only the first 1024 of them; header lines are
            // merely counted. If the stream ends before an empty line, the loop exits without
            // recording an error.
            if (!statusParsed && lineLen < intermediateBuf.length) {
                intermediateBuf[lineLen] = curByte;
            }
            lineLen++;
        }
    }

    protected void sendConnectRequest(SocketAddress destination, int readTimeout) throws IOException {
        // The destination must be an InetSocketAddress. An unresolved address is sent by its host
        // name and a resolved one as its textual IP address, with the port as decimal text.
        InetSocketAddress dest = (InetSocketAddress) destination;
        String hostname;
        if (dest.isUnresolved()) {
            hostname = dest.getHostName();
        } else {
            hostname = dest.getAddress().getHostAddress();
        }

        writeConnectHeaders(hostname.getBytes(), String.valueOf(dest.getPort()).getBytes());
        readResponseHeaders();
        // Errors from parsing, including any status other than 200, surface here as one
        // IOException carrying all messages.
        if (hasError) {
            throw new IOException(errorMessages);
        }
    }

    protected void parseStatusLine(byte[] buffer) {
        int len = buffer.length;
        // Checks fixed offsets: bytes 0-7 must be "HTTP/1.0" or "HTTP/1.1", with a space at 8, the
        // code at 9-11, a space at 12 and the text from 13 on. Each failed check is recorded, but
        // parsing goes on.
        if (buffer[0] != 'H' || buffer[1] != 'T' || buffer[2] != 'T' || buffer[3] != 'P'
                || buffer[4] != '/' || buffer[5] != '1' || buffer[6] != '.' || ((buffer[7] != '0') && (buffer[7] != '1'))) {
            recordError("Invalid HTTP Protocol encoutered: " + new String(buffer, 0, 8));
        }
        if (buffer[8] != ' ') {
            recordError("Invalid HTTP Format:(Missing spaces):IDX8");
        }
        if (!Character.isDigit(buffer[9]) && Character.isDigit(buffer[10]) && Character.isDigit(buffer[11])) {
            recordError("Non-numeric HTTP response code:" + new String(buffer, 9, 3));
        }
        // Example: code bytes "407" give 4*100 + 0*10 + 7 = 407, which is not 200 and so makes
        // connect fail.
        int rc = (Character.digit(buffer[9], 10) * 100) + (Character.digit(buffer[10], 10) * 10) + Character.digit(buffer[11], 10);
        if (rc != 200) {
            recordError("Invalid HTTP response code:" + new String(buffer, 9, 3));
        }
        statusCode = rc;
        if (buffer[12] != ' ') {
            recordError("Invalid HTTP Format:(Missing spaces):IDX12");
        }
        try {
            statusText = new String(buffer, 13, len - 13, "ASCII");
        } catch (UnsupportedEncodingException e) {
            // ASCII is always supported
        }
    }

    protected void writeConnectHeaders(byte[] hostname, byte[] port) throws IOException {
        // The length passed for buffer sizing is host plus port plus the colon.
        OutputStream s = wrapOutput(super.getOutputStream(), batchWrites, hostname.length + port.length + 1);
        int webAccessReq = hostname.length + port.length + 1;
        // Room for the request and host lines plus 5 spare bytes. An 11-byte host and a 3-byte
        // port give webAccessReq 15 and totalReq 28 + 30 + 5 = 63, while the lines written take 34
        // + 23 + 2 = 59.
        int totalReq = HEADER_OVERHEAD + webAccessReq * 2 + 5;
        // Credential headers are sent only when both username and password are non-blank.
        boolean auth = !Strings.isBlank(username) && !Strings.isBlank(password);
        // Extra room for the two authorization header lines
        int bodyLen = auth
                ? totalReq + (PROXY_AUTH_HEADER.length + BASIC_PREFIX.length + 64) * 2 + 5
                : totalReq;
        // With credentials, 187 more bytes are reserved. That is two lines of 21 + 6 prefix bytes
        // plus 64 for the encoded credentials, and 5 more for line ends.
        byte[] body = new byte[bodyLen];

        int pos = 0;
        int len = CONNECT_PREFIX.length;
        System.arraycopy(CONNECT_PREFIX, 0, body, pos, len);
        pos += len;
        len = hostname.length;
        System.arraycopy(hostname, 0, body, pos, len);
        pos += len;
        body[pos] = ':';
        pos += 1;
        len = port.length;
        System.arraycopy(port, 0, body, pos, len);
        pos += len;
        body[pos] = ' ';
        pos += 1;
        len = HTTP_10.length;
        // Only the version bytes copied depend on http10.
        System.arraycopy(http10 ? HTTP_10 : HTTP_11, 0, body, pos, len);
        pos += len;
        len = CRLF.length;
        System.arraycopy(CRLF, 0, body, pos, len);
        pos += len;

        // When not batching, each finished line is written and flushed and pos is reset to 0, so
        // body is reused from its start for the next line. When batching, lines accumulate and go
        // out in the single write at the end.
        if (!batchWrites) {
            s.write(body, 0, pos);
            s.flush();
            pos = 0;
        }

        len = HOST_HEADER.length;
        System.arraycopy(HOST_HEADER, 0, body, pos, len);
        pos += len;
        len = hostname.length;
        System.arraycopy(hostname, 0, body, pos, len);
        pos += len;
        body[pos] = ':';
        pos += 1;
        len = port.length;
        System.arraycopy(port, 0, body, pos, len);
        pos += len;
        len = CRLF.length;
        System.arraycopy(CRLF, 0, body, pos, len);
        pos += len;

        if (!batchWrites) {
            s.write(body, 0, pos);
            s.flush();
            pos = 0;
        }

        if (auth) {
            // The same encoded "username:password" goes into both an Authorization and a
            // Proxy-Authorization header.
            byte[] encoded = base64Auth(username + ":" + password);

            len = AUTH_HEADER.length;
            System.arraycopy(AUTH_HEADER, 0, body, pos, len);
            pos += len;
            len = BASIC_PREFIX.length;
            System.arraycopy(BASIC_PREFIX, 0, body, pos, len);
            pos += len;
            len = encoded.length;
            System.arraycopy(encoded, 0, body, pos, len);
            pos += len;
            len = CRLF.length;
            System.arraycopy(CRLF, 0, body, pos, len);
            pos += len;

            if (!batchWrites) {
                s.write(body, 0, pos);
                s.flush();
                pos = 0;
            }
            len = PROXY_AUTH_HEADER.length;
            System.arraycopy(PROXY_AUTH_HEADER, 0, body, pos, len);
            pos += len;
            len = BASIC_PREFIX.length;
            System.arraycopy(BASIC_PREFIX, 0, body, pos, len);
            pos += len;
            len = encoded.length;
            System.arraycopy(encoded, 0, body, pos, len);
            pos += len;
            len = CRLF.length;
            System.arraycopy(CRLF, 0, body, pos, len);
            pos += len;

            if (!batchWrites) {
                s.write(body, 0, pos);
                s.flush();
                pos = 0;
            }
        }

        // This final CRLF leaves an empty line that ends the request headers.
        len = CRLF.length;
        System.arraycopy(CRLF, 0, body, pos, len);
        pos += len;

        if (!batchWrites) {
            s.write(body, 0, pos);
            s.flush();
            pos = 0;
        }

        if (batchWrites) {
            s.write(body, 0, pos);
            s.flush();
        }
    }

    @Override
    public void connect(SocketAddress destination, int timeout) throws IOException {
        // The base socket connects to the proxy, not to the destination; the tunnel is requested
        // only after that connection succeeds.
        super.connect(proxyAddress, timeout);
        sendConnectRequest(destination, timeout);
    }

}
