package io.realm;

import android.content.Context;

/**
 * Stand-in for Realm (the real one needs librealm-jni, which can't load on the JVM): the calls the
 * app makes, init once, then an instance per configuration that is closed when done.
 */
public class Realm {
    private static Context appContext;

    private final RealmConfiguration configuration;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (appContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(configuration);
    }

    public synchronized void close() {
        if (closed) {
            throw new IllegalStateException("This Realm instance (" + configuration.getRealmFileName() + ") is already closed.");
        }
        closed = true;
    }
}
