/*
 * Sends requests over HTTP(S) by delegating encoding and decoding to handlers registered per short
 * message code, and reports each stage through the request's callback. send looks up the handler,
 * encodes the body, opens the connection named by the request's text, writes the body under a
 * timed watchdog, then parses a 200 response or reports an error status. The instance shares the
 * timeout, cookie, SSL context, handler map and a lazily built executor across calls. A handler
 * must be registered for a code before send is called with it. setText and setBaseUrl supply the
 * host and path from which getLow rebuilds baseUrl.
 */
package com.valletro.trade.http;

import android.text.TextUtils;

import com.valletro.net.Dispatcher;
import com.valletro.net.Request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public abstract class HttpDispatcher implements ConnectionConfig {

    private static final String[] TLS_PROTOCOLS = {"TLSv1"};

    ////////////////////////////////////////////////////////////////////////
    // Default TLS Configuration
    ////////////////////////////////////////////////////////////////////////
    private static SSLContext TRUST_CONTEXT;

    private static final String[] CIPHER_SUITES = {
            "TLS_RSA_WITH_AES_128_CBC_SHA", "SSL_RSA_WITH_RC4_128_MD5"
            , "SSL_RSA_WITH_RC4_128_SHA", "TLS_RSA_WITH_AES_256_CBC_SHA"
            , "TLS_ECDH_ECDSA_WITH_RC4_128_SHA", "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA"
            , "TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA", "TLS_ECDH_RSA_WITH_RC4_128_SHA"
            , "TLS_ECDH_RSA_WITH_AES_128_CBC_SHA", "TLS_ECDH_RSA_WITH_AES_256_CBC_SHA"
    };

    /**
     * Created on the first call to getSymbol and reused for every later write watchdog.
     */
    private ScheduledThreadPoolExecutor oExecutor;
    private String sHost;
    private String sPath;
    private String baseUrl;
    /**
     * True only when both host and path are non-empty; recomputed by getLow on each change.
     */
    private boolean bReady;

    /**
     * Milliseconds, used for the connect timeout, the read timeout and the write watchdog; 35000
     * by default.
     */
    long timeout;
    int readTimeout;
    /**
     * Keyed by message code; registerHandler fills it and send reads it through getHandler.
     */
    private Map<Short, Dispatcher.Handler2> handlers2;
    private int poolSize = 10;
    private int maxRetries = 3;
    /**
     * Sent and updated by send only when getHigh() returns true.
     */
    private String cookie;
    /**
     * Charset used to decode the body of a 200 response.
     */
    private String charset;
    /**
     * Starts as the shared TRUST_CONTEXT; when null, HTTPS connections keep their default socket
     * factory.
     */
    private SSLContext sslContext;

    static {
        try {
            // uses the platform's default trust managers
            TRUST_CONTEXT = SSLContext.getInstance("TLS");
            TRUST_CONTEXT.init(null, null
                    , new SecureRandom()
            );
        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure every new instance starts with a null context, so send leaves HTTPS
            // connections on their default socket factory.
            TRUST_CONTEXT = null;
        }
    }

    /**
     * Host and path start empty, so bReady stays false until both setText and setBaseUrl have
     * supplied values.
     */
    public HttpDispatcher() {
        sHost = "";
        sPath = "";
        bReady = false;

        handlers2 = new HashMap<Short, Dispatcher.Handler2>();

        cookie = "";
        readTimeout = 1500;
        timeout = 35000L;
        charset = "UTF-8";
        sslContext = TRUST_CONTEXT;
    }

    // rebuilds the base URL; called whenever the host or the path changes
    private void getLow() {
        // Joins host and path with one slash each, e.g. host "h" and path "p" give "h/p/", and
        // host "h/" with path "p/" also give "h/p/".
        StringBuilder oSb = null;
        boolean bReady = true;

        // A null path is not matched by equals and reaches sPath.endsWith, which throws
        // NullPointerException.
        if ("".equals(sHost) || "".equals(sPath)) {
            bReady = false;
        } else {
            oSb = new StringBuilder(sHost);

            if (!sHost.endsWith("/")) {
                oSb.append("/");
            }
            oSb.append(sPath);

            if (!sPath.endsWith("/")) {
                oSb.append("/");
            }
            baseUrl = oSb.toString();
        }
        // When either part is empty, baseUrl keeps its previous value and only the flag drops to
        // false.
        this.bReady = bReady;
    }

    /**
     * Encodes the request with the handler registered for the code,
     * sends it over HTTP and decodes the response into the request.
     *
     * @param code
     * @param oRequest
     * @return 1 if an error was reported, otherwise 0
     */
    @Override
    public byte send(short code, Request oRequest) {
        HttpURLConnection oUrlConnection;
        ByteBuffer oReqBuf;
        WritableByteChannel oOutput = null;
        BufferedReader oReader;
        ScheduledFuture<?> oFuture = null;
        String sReqUrl2;
        Request.RequestCallback oCallback;
        boolean bError;

        oCallback = oRequest.getCallback();

        bError = false;
        try {
            // An unregistered code leaves the handler null and the first call on it throws
            // NullPointerException; a request that is not a TextValue throws ClassCastException.
            // The catch below handles neither.
            final Dispatcher.Handler2 oHandler = getHandler(code);
            final TextValue oRequest2 = (TextValue) oRequest;
            ProtocolHandler oHandler2 = (ProtocolHandler) oHandler;

            // A negative length gives a null buffer; zero gives an empty buffer, and no body is
            // written in that case.
            final int length = oHandler2.getContentLength(code, oRequest);

            if (length >= 0) {
                oReqBuf = ByteBuffer.allocate(length);
            } else {
                oReqBuf = null;
            }

            oHandler2.encodeRequest(this, code, oReqBuf, oRequest2);
            // onSuccess runs after encoding and before any connection is opened.
            oCallback.onSuccess(oRequest2);

            // The URL is read from the request's text only after encodeRequest has run.
            sReqUrl2 = ((TextValue) oRequest).getText().toString();

            oUrlConnection = (HttpURLConnection) new URL(sReqUrl2).openConnection();

            // The configured socket factory applies only to HTTPS connections.
            if (oUrlConnection instanceof HttpsURLConnection) {
                HttpsURLConnection oHTTPS = (HttpsURLConnection) oUrlConnection;

                if (sslContext != null) {
                    oHTTPS.setSSLSocketFactory(sslContext.getSocketFactory());
                }
            }

            if ((getHigh())) {
                oUrlConnection.setRequestProperty("Cookie", cookie);
            }

            oUrlConnection.setDoInput(true);
            // Only a method other than GET enables request output.
            oUrlConnection.setDoOutput(!"GET".equals(oHandler2.getHttpMethod()));
            // One value serves as both the read and the connect timeout, in milliseconds.
            oUrlConnection.setReadTimeout((int) timeout);
            oUrlConnection.setConnectTimeout((int) timeout);

            final String sHttpMethod = oHandler2.getHttpMethod();

            if ("POST".equals(sHttpMethod)) {
                oUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }

            oUrlConnection.setRequestMethod(sHttpMethod);

            // The body is sent only for a positive length; flip turns the filled buffer from
            // writing mode to reading mode.
            if (length > 0) {
                ((Buffer) oReqBuf).flip();
                oOutput = Channels.newChannel(oUrlConnection.getOutputStream());

                final WritableByteChannel oOut2 = oOutput;

                // closes the stream if writing has not finished within the timeout
                oFuture = getSymbol().schedule(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    oOut2.close();
                                } catch (IOException ex) {
                                }
                            }
                        }
                        , timeout, TimeUnit.MILLISECONDS);

                // A write may consume only part of the buffer, so the loop repeats until it is
                // empty. If the watchdog closes the channel first, the pending write fails with an
                // IOException that the catch reports.
                while (oReqBuf.hasRemaining()) {
                    oOutput.write(oReqBuf);
                }
                // Cancelling after the last byte keeps the watchdog from closing a stream that
                // finished in time.
                oFuture.cancel(true);
            }

            if ((getHigh())) {
                // The Set-Cookie header is stored only when present and either the code is 500 or
                // no cookie is held yet. For example, code 500 with a header replaces an existing
                // cookie, while code 200 with a held cookie keeps it.
                if ((((code != 500) && ((cookie != null) && (cookie.length() != 0))) || (oUrlConnection.getHeaderField("Set-Cookie") == null))) {
                } else {// cookie is empty
                    cookie = oUrlConnection.getHeaderField("Set-Cookie");
                }

                // Code 512 clears the cookie after that step, so the next request sends an empty
                // Cookie header.
                if (code == 512) {
                    cookie = "";
                }
            }

            // onComplete runs before getResponseCode, which is where the response status is read.
            oCallback.onComplete(oRequest);

            if (oUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                oReader = new BufferedReader(new InputStreamReader(oUrlConnection.getInputStream(), charset));
                String sLine = "";
                String sResponse = "";

                // Reading stops at the first empty line, and lines are joined without separators:
                // lines "a", "b", "", "c" give "ab".
                while (((sLine = oReader.readLine()) != null)) {
                    if (TextUtils.isEmpty(sLine)) {
                        break;
                    }
                    sResponse = sResponse + sLine;
                }
                final ByteBuffer oBuffer;
                // An empty body yields a zero-length buffer rather than null for parseResponse.
                if (TextUtils.isEmpty(sResponse)) {
                    oBuffer = ByteBuffer.allocate(0);
                } else {
                    oBuffer = ByteBuffer.wrap(sResponse.getBytes());
                }
                // onResult receives whatever message the request holds after parseResponse has
                // run.
                oHandler2.parseResponse(this, code, oBuffer, oRequest2);

                if (!oRequest.isCancelled()) {
                    oCallback.onResult(oRequest2, oRequest.getMessage());
                } else {
                    oCallback.onStart();
                }
            } else {
                // For a non-200 status, only the first line of the error stream is read and it is
                // discarded. parseResponse is not called, so onData gets the message the request
                // already held.
                InputStream oError = oUrlConnection.getErrorStream();
                if (oError != null) {
                    new BufferedReader(new InputStreamReader(oError)).readLine();
                }

                if ((!oRequest.isCancelled())) {
                    oCallback.onData(oRequest2, oRequest.getMessage());
                } else {
                    oCallback.onStart();
                }
            }
        } catch (IOException | IllegalStateException ex) {
            // Only IOException and a failed encryption are caught here. A cancelled request reports
            // onStart and does not count as an error.
            if (!oRequest.isCancelled()) {
                // Only uncancelled failures set the error flag; a cancelled request reports
                // onStart and returns 0.
                bError = true;
                oCallback.onError(oRequest, ex);
            } else {
                oCallback.onStart();
            }
        } finally {
            // A failed close sets the error flag even after a success callback has already run.
            if (oOutput != null) {
                try {
                    oOutput.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    bError = true;
                }
            }
        }
        // Returns 1 if an uncancelled exception was caught or closing failed, otherwise 0.
        return (byte) (bError ? 1 : 0);
    }

    @Override
    public Request createRequest(final Request.RequestCallback oHandler) {
        // Passes no parameter map, only the callback.
        return new DefaultTextValue(null, oHandler);
    }

    public Dispatcher.Handler2 getHandler(short oPayload) {
        // Returns null for a code with no registered handler.
        return handlers2.get(oPayload);
    }


    public ScheduledThreadPoolExecutor getSymbol() {
        // The pool size in effect at the first call (10 by default) fixes the executor's size.
        if (oExecutor == null) {
            oExecutor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(poolSize);
        }

        return oExecutor;
    }

    @Override
    public void setTimeout(long lValue) {
        // Takes effect from the next send; the value is in milliseconds.
        timeout = lValue;
    }

    @Override
    public void setText(String sValue) throws MalformedURLException {
        // A null value is ignored and leaves the host unchanged.
        if (sValue == null) {
            return;
        }
        // throws if the address is malformed
        new URL(sValue);

        // The host is stored only after the URL constructor has accepted it.
        sHost = sValue;
        getLow();
    }

    @Override
    public void setSslContext(SSLContext oContext) {
        // Passing null makes send keep each HTTPS connection's default socket factory.
        this.sslContext = oContext;
    }

    public void registerHandler(short sCode, Dispatcher.Handler2 oHandler) {
        // A second registration for the same code replaces the first.
        handlers2.put(sCode, oHandler);
    }

    @Override
    public String getBaseUrl() {
        // Null until host and path have both been non-empty at once.
        return baseUrl;
    }

    @Override
    public void setBaseUrl(String sPath) {
        // The path is not validated here; an empty path makes getLow clear the ready flag.
        this.sPath = sPath;
        getLow();
    }

    public boolean getHigh() {
        // The base version returns false, so send skips cookie handling unless a subclass
        // overrides this.
        return false;
    }
}
