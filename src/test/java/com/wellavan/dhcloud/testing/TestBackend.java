package com.wellavan.dhcloud.testing;

import app.util.AppUtils;

import stub.server.Backend;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Starts the backend stand-in (stubs/server) and points the app at it: the server URL and the
 * upload, push and image URLs that a login reply would set. Call it inside a Robolectric test
 * (the settings live in the app's key-value store); stop the backend in @After.
 */
public final class TestBackend {

    private TestBackend() {
    }

    public static Backend start() {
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
        return backend;
    }
}
