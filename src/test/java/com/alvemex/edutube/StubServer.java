/*
 * Lets tests answer the app's network calls with canned JSON and control their timing. A test
 * registers replies and holds, then calls start or startTls to install the dispatcher and point
 * the JVM proxy properties at the server, and calls stop afterwards to clear them. Every request
 * is recorded in requested, body included. The static helpers drive Robolectric's paused main
 * looper, alternating virtual looper time with real sleeps so background threads can finish.
 */
package com.alvemex.edutube;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import javax.net.ssl.HttpsURLConnection;

/**
 * A MockWebServer set as the JVM's HTTP proxy: it answers each request with the reply of the first
 * key its absolute URL contains (404 otherwise), so the app's fixed addresses are never contacted.
 */
class StubServer {
    final MockWebServer server = new MockWebServer();
    /**
     * Insertion-ordered, so when several keys match a request, the one registered first wins.
     */
    final Map<String, String> replies = new LinkedHashMap<>();
    private boolean tls;
    /**
     * Synchronized because server threads add to it while the test thread reads it through
     * toString.
     */
    final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
    /**
     * A concurrent map, because the dispatcher thread iterates it on server threads while the test
     * thread calls hold and release.
     */
    private final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();

    StubServer reply(String urlPart, String json) {
        replies.put(urlPart, json);
        return this;
    }

    /** Leaves requests whose line contains the key unanswered until release(key). */
    StubServer hold(String urlPart) {
        held.put(urlPart, new CountDownLatch(1));
        return this;
    }

    void release(String urlPart) {
        // Throws NullPointerException if the key was never passed to hold.
        held.get(urlPart).countDown();
    }

    /** Serves https for the host as the JVM's https proxy, with a certificate that the JVM trusts. */
    StubServer startTls(String host) throws IOException {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(host).build();
        // The assignment inside the call records that TLS is on, which peek reads to choose the
        // socket policy.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), tls = true);
        // The default factory trusts only this certificate, so https connections made through
        // HttpsURLConnection accept the stub.
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        listen();
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        return this;
    }

    StubServer start() throws IOException {
        listen();
        // The proxy is set after the server starts, so getPort returns the port actually bound.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return this;
    }

    private void listen() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Requests arrive as proxy requests, so the request line carries the absolute URL;
                // the body is appended so tests can look for posted fields.
                requested.add(request.getRequestLine() + " " + request.getBody().readUtf8());
                // A held request blocks this server thread until release or stop counts its latch
                // down.
                for (Map.Entry<String, CountDownLatch> hold : held.entrySet()) {
                    if (request.getRequestLine().contains(hold.getKey())) hold.getValue().await();
                }
                // A CONNECT that opens an https tunnel is answered by switching the connection to
                // TLS and is never matched against replies.
                if (request.getRequestLine().startsWith("CONNECT")) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
                for (Map.Entry<String, String> reply : replies.entrySet()) {
                    if (request.getRequestLine().contains(reply.getKey())) {
                        return new MockResponse().setBody(reply.getValue());
                    }
                }
                // When no key matches, the app sees a 404, which tests use to make a request fail.
                return new MockResponse().setResponseCode(404);
            }

            @Override
            public MockResponse peek() {
                // a tunnel's CONNECT is answered first, then the connection turns to TLS
                return new MockResponse().setSocketPolicy(tls ? SocketPolicy.UPGRADE_TO_SSL_AT_END : SocketPolicy.KEEP_OPEN);
            }
        });
        server.start();
    }

    void stop() throws IOException {
        // Releases every hold first, so no server thread is left blocked when the server shuts
        // down.
        for (CountDownLatch hold : held.values()) hold.countDown();
        // Clears all four properties even if only one pair was set, so no later test is routed to
        // a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.shutdown();
    }

    /** A feed item as the school server sends it; "null" description and thumbnail are JSON null. */
    static String item(String id, String title, String desc, String thumb, String path, String type) {
        // The id is also used as the final character of create_date, so item "3" gets a date
        // ending in 03.
        return String.format("{\"content_id\":\"%s\",\"content_title\":\"%s\",\"content_description\":%s,"
                        + "\"thumbnail_image\":%s,\"content_file_path\":\"%s\",\"create_date\":\"2018-03-0%s\","
                        + "\"name\":\"Rahim\",\"subject_name\":\"Higher Math\",\"content_type_id\":\"%s\"}",
                id, title, quote(desc), quote(thumb), path, id, type);
    }

    private static String quote(String s) {
        // Leaves the literal word null unquoted so it becomes JSON null; any other value becomes a
        // string, with no escaping.
        return s.equals("null") ? s : "\"" + s + "\"";
    }

    /** Taps the row at the position, scrolling it into view first. */
    static void tap(RecyclerView list, int position) {
        // Scrolling and idling first give the row a view holder, since
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The second idle lets work posted by the click run, such as starting an activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits, without running the main looper, until no AsyncTask is working. */
    static void awaitBackground() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Gives up after 500 checks 10 ms apart, about 5 seconds, without failing.
        for (int i = 0; i < 500 && pool.getActiveCount() > 0; i++) Thread.sleep(10);
    }

    /** Runs the main looper, letting background requests finish, until the condition holds. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 200 passes of 100 ms looper time and 20 ms real sleep. It never fails by itself,
        // so callers assert afterwards. The final idle lets work posted after the last check land
        // too.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
