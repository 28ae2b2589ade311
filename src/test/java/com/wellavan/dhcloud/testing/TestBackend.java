package com.wellavan.dhcloud.testing;

import app.util.AppUtils;

import com.wellavan.dhcloud.qguard.license.LicenseGate;

import org.robolectric.shadows.ShadowEnvironment;

import stub.server.Backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Starts the backend stand-in (stubs/server) and points the app at it: the server URL and the
 * upload, push and image URLs that a login reply would set, the log server, and the licence routes (which refuse). Call it inside a Robolectric test
 * (the settings live in the app's key-value store); stop the backend in @After.
 * It also places the host's storage as a device has it: there the app's files lie under /data/ or
 * the external storage, which FileUtils reads as absolute paths; Robolectric keeps them in the JVM's
 * temporary folder, so that folder is given as the external storage.
 */
public final class TestBackend {

    private TestBackend() {
    }

    public static Backend start() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("java.io.tmpdir")));
        Backend backend;
        try {
            backend = Backend.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String url = backend.url();
        AppUtils.setServerUrl(url);
        AppUtils.setUploadUrl(url);
        AppUtils.setPnsUrl(url);
        AppUtils.setImageUrl(url);
        // The licence routes: the setting for a new process, and the routes of the classes loaded already.
        System.setProperty("license.gate.urls", url);
        System.setProperty("dhcloud.log_server", url);
        Arrays.fill(LicenseGate.BASE_URLS, url);
        return backend;
    }

    /** Serves what url answers on any path, chunked: its length is unknown (-1) until the stream ends. Stop it after use. */
    public static HttpServer chunked(String url) throws IOException {
        byte[] body;
        try (InputStream in = new URL(url).openStream()) {
            body = in.readAllBytes();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
