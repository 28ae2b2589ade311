/*
 * Opens an InputStream lazily through the subclass's get, reuses it on later loadInputStream
 * calls, and closes it quietly on close.
 */
package app.prefs2;

import android.content.Context;

import app.resource2.StreamUtils;

import java.io.InputStream;

public abstract class StreamLoader {
    public StreamLoader(Context context) {
        this.context = context;
    }

    public final void close() {
        StreamUtils.closeQuietly(stream);
    }

    public InputStream loadInputStream() {
        // A null result from get is not kept, so the next call tries again.
        if (stream == null)
            this.stream = get(context);
        return stream;
    }

    public abstract InputStream get(Context context);

    private final Context context;
    private InputStream stream;
}
