/*
 * Runs OkHttp's retry, bridge and connect interceptors with CallServerInterceptor last. They run
 * against a loopback server that accepts a single connection and follows a scripted exchange.
 * serve starts the script on a background thread before call runs the chain on the test thread.
 * The script returns what the server read, and the test collects it from the Future after checking
 * the response. The tests cover body bytes sent and counted, Expect: 100-continue, and 204 or 205
 * replies.
 */
package com.cy.privatespace.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.connection.ConnectInterceptor;
import okhttp3.internal.http.BridgeInterceptor;
import okhttp3.internal.http.RealInterceptorChain;
import okhttp3.internal.http.RetryAndFollowUpInterceptor;
import unnamed.CallServerInterceptor;

/**
 * OkHttp's own chain (retry, bridge, connect) with unnamed.CallServerInterceptor last, against a
 * one-connection server on a JDK ServerSocket that answers with a scripted reply.
 */
@RunWith(RobolectricTestRunner.class)
public class CallServerInterceptorTest {
    private static final MediaType TEXT = MediaType.parse("text/plain");
    /**
     * One thread, so one scripted server runs at a time beside the client call.
     */
    private final ExecutorService pool = Executors.newSingleThreadExecutor();

    /**
     * The server side of one exchange; it returns what it read so the test can check the request
     * as sent.
     */
    interface Script {
        String serve(InputStream in, OutputStream out) throws IOException;
    }

    @Test
    public void writesRequestBodyAndReadsResponse() throws Exception {
        // Starts at -1 so a missing requestBodyEnd event cannot pass as a zero-byte body.
        long[] bodyBytes = {-1};
        EventListener listener = new EventListener() {
            @Override public void requestBodyEnd(Call call, long byteCount) {
                bodyBytes[0] = byteCount;
            }
        };
        ServerSocket server = server();
        Future<String> seen = serve(server, (in, out) -> {
            String head = readHead(in);
            String body = read(in, contentLength(head));
            write(out, "HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok");
            return head + body;
        });
        Response response = call(server, new Request.Builder().post(RequestBody.create(TEXT, "hello")), listener);
        assertEquals(200, response.code());
        assertEquals("ok", response.body().string());
        String request = seen.get(5, TimeUnit.SECONDS);
        // The path /echo comes from call; the blank line followed by hello shows the five body
        // bytes came right after the headers.
        assertTrue(request, request.startsWith("POST /echo HTTP/1.1\r\n"));
        assertTrue(request, request.endsWith("\r\n\r\nhello"));
        assertEquals(5, bodyBytes[0]);
    }

    @Test
    public void expectContinueSendsBodyOnlyAfter100() throws Exception {
        ServerSocket server = server();
        Future<String> seen = serve(server, (in, out) -> {
            String head = readHead(in);
            // The interim 100 goes out before the body is read, so the body may only follow once
            // the client sees it.
            write(out, "HTTP/1.1 100 Continue\r\n\r\n");
            String body = read(in, contentLength(head));
            write(out, "HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body);
            return body;
        });
        Response response = call(server, new Request.Builder().header("Expect", "100-continue")
                .post(RequestBody.create(TEXT, "payload")), EventListener.NONE);
        assertEquals("payload", response.body().string());
        assertEquals("payload", seen.get(5, TimeUnit.SECONDS));

        server = server();
        seen = serve(server, (in, out) -> {
            readHead(in);
            write(out, "HTTP/1.1 417 Expectation Failed\r\nContent-Length: 0\r\n\r\n");
            // After 417 the server waits up to one second for a body byte; the empty string shows
            // the body was never sent.
            return read(in, 1);
        });
        response = call(server, new Request.Builder().header("Expect", "100-continue")
                .post(RequestBody.create(TEXT, "payload")), EventListener.NONE);
        assertEquals(417, response.code());
        response.close();
        assertEquals("", seen.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void noContentWithPositiveLengthThrows() throws Exception {
        ServerSocket server = server();
        serve(server, (in, out) -> {
            readHead(in);
            // 204 must carry no body, so a positive Content-Length fails the call with a
            // ProtocolException naming the code.
            write(out, "HTTP/1.1 204 No Content\r\nContent-Length: 5\r\n\r\n");
            return "";
        });
        try {
            call(server, new Request.Builder(), EventListener.NONE);
            fail("204 with a body length must throw");
        } catch (ProtocolException expected) {
            assertTrue(expected.getMessage().contains("HTTP 204"));
        }

        server = server();
        serve(server, (in, out) -> {
            readHead(in);
            // 205 without a length is accepted and its code returned.
            write(out, "HTTP/1.1 205 Reset Content\r\n\r\n");
            return "";
        });
        assertEquals(205, call(server, new Request.Builder(), EventListener.NONE).code());
    }

    private static Response call(ServerSocket server, Request.Builder builder, EventListener listener)
            throws IOException {
        // Retries are off because each server accepts only one connection.
        OkHttpClient client = new OkHttpClient.Builder().retryOnConnectionFailure(false).build();
        Request request = builder.url("http://127.0.0.1:" + server.getLocalPort() + "/echo").build();
        // Interceptors are listed by hand in OkHttp's order, ending with the one under test; the
        // chain starts at index 0 with no connection and 5000 ms connect, read and write timeouts.
        List<Interceptor> interceptors = Arrays.asList(new RetryAndFollowUpInterceptor(client, false),
                new BridgeInterceptor(client.cookieJar()), new ConnectInterceptor(client),
                new CallServerInterceptor(false));
        return new RealInterceptorChain(interceptors, null, null, null, 0, request, client.newCall(request),
                listener, 5000, 5000, 5000).proceed(request);
    }

    private static ServerSocket server() throws IOException {
        // Port 0 takes any free port; backlog of one, bound to loopback.
        return new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    }

    private Future<String> serve(ServerSocket server, Script script) {
        return pool.submit((Callable<String>) () -> {
            // Both sockets close after the single exchange, so a second connection would fail.
            try (ServerSocket s = server; Socket socket = s.accept()) {
                // Reads time out after one second instead of blocking the pool thread.
                socket.setSoTimeout(1000);
                return script.serve(socket.getInputStream(), socket.getOutputStream());
            }
        });
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        // Reads one byte at a time up to the blank line so no body bytes are consumed; end of
        // stream returns what was read.
        while (!head.toString("UTF-8").endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) break;
            head.write(b);
        }
        return head.toString("UTF-8");
    }

    private static int contentLength(String head) {
        for (String line : head.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-length:")) {
                // 15 is the length of content-length:; names match case-insensitively and a
                // missing header gives 0.
                return Integer.parseInt(line.substring(15).trim());
            }
        }
        return 0;
    }

    /** Up to n bytes, stopping at end of stream or a one-second silence. */
    private static String read(InputStream in, int n) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (int b; body.size() < n && (b = in.read()) >= 0; ) {
                body.write(b);
            }
        } catch (SocketTimeoutException ignored) {
        }
        return body.toString("UTF-8");
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        // Flushed so an interim 100 reaches the client before the script reads on.
        out.flush();
    }
}
